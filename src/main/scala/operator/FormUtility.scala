package operator

import java.awt.{Component, Container, GridBagConstraints, Insets}
import javax.swing.JLabel

/**
 * Lays a form out on a GridBagLayout panel: a label column, then a field that fills the rest of
 * the row.
 */
class FormUtility {
  private val labelConstraints = new GridBagConstraints {
    anchor = GridBagConstraints.NORTHEAST
    insets = new Insets(2, 2, 2, 2)
  }

  private val lastConstraints = new GridBagConstraints {
    fill = GridBagConstraints.HORIZONTAL
    anchor = GridBagConstraints.NORTHWEST
    gridwidth = GridBagConstraints.REMAINDER
    weightx = 1.0
    insets = new Insets(2, 2, 2, 2)
  }

  /** A last field that also takes the spare height. */
  val middleConstraints: GridBagConstraints = {
    val cnst = lastConstraints.clone.asInstanceOf[GridBagConstraints]
    cnst.fill = GridBagConstraints.BOTH
    cnst.weighty = 1.0
    cnst
  }

  def addLabel(text: String, panel: Container): Unit = panel.add(new JLabel(text), labelConstraints)

  def addLastField(component: Component, panel: Container): Unit =
    addLastField(component, panel, lastConstraints)

  def addLastField(component: Component, panel: Container, constraints: GridBagConstraints): Unit =
    panel.add(component, constraints)
}
