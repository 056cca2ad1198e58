package view.scene

import org.netbeans.modules.visual.laf.DefaultLookFeel

/** The scenes' look and feel: the library's default borders and colours for each state. */
class SceneLookFeel extends DefaultLookFeel
