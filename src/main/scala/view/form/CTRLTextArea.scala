/*
 * Text area where plain Enter inserts a line break and Ctrl+Enter instead runs the given callback,
 * both handled on key release.
 */
package view.form

import javax.swing.{InputMap, JTextArea, KeyStroke}

/**
  * 単 Enter で改行、Ctrl+Enterで確定するJTextArea拡張クラス。
  * @param fun Ctrl+Enterで呼び出す関数
  */
class CTRLTextArea(fun: () => Unit) extends JTextArea {
  val inputMap: InputMap = this.getInputMap(0)
  val enter: KeyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0)
  // Unbinding Enter from the focused-state map stops the default line break, so the listener below
  // alone decides what Enter does.
  inputMap.put(enter, "none")
  this.addKeyListener(new java.awt.event.KeyAdapter() {
    override def keyReleased(e: java.awt.event.KeyEvent): Unit = {
      if ((e.getModifiersEx & java.awt.event.InputEvent.CTRL_DOWN_MASK) != 0
        && e.getKeyCode == java.awt.event.KeyEvent.VK_ENTER) {
        fun()
      } else if (e.getKeyCode == java.awt.event.KeyEvent.VK_ENTER) {
        insert("\n", getCaretPosition)
      }
    }
  })
}
