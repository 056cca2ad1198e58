/*
 * Accepts rectangle selections but does nothing with them.
 */
package view.provider

import java.awt._

import org.netbeans.api.visual.action._

class RectangularModelSelectProvider extends RectangularSelectProvider {
  def performSelection(sceneSelection: Rectangle): Unit = {
  }
}
