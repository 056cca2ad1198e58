package operator

import java.awt.event.{ActionEvent, ActionListener}
import javax.swing.{JComponent, JMenu, JMenuItem, JPopupMenu}

import view.FormAction

/**
 * Builds popup menus from (enabled check, label, action) items. Each action runs through
 * FormAction.runMenuAction, so the undo data it returns becomes the current undo.
 */
object MenuMaker {
  type MenuItem = (() => Boolean, String, ActionEvent => Option[FormAction.UnDoData])

  /** An item labelled "-" becomes a separator. */
  val separator: MenuItem = (() => true, "-", (evt: ActionEvent) => None)

  def makeMenu(items: List[MenuItem]): JPopupMenu = addItems(new JPopupMenu, items)

  def makeSubMenu(label: String, items: List[MenuItem], enabled: Boolean): JMenu = {
    val menu = addItems(new JMenu(label), items)
    menu.setEnabled(enabled)
    menu
  }

  def emptyMenu: JPopupMenu = new JPopupMenu

  private def addItems[T <: JComponent](menu: T, items: List[MenuItem]): T = {
    items.foreach {
      case (_, "-", _) => menu.add(new JPopupMenu.Separator)
      case (isEnabled, label, action) =>
        val item = new JMenuItem(label)
        item.setName(label)
        item.setEnabled(isEnabled())
        item.addActionListener(new ActionListener {
          def actionPerformed(evt: ActionEvent) = FormAction.runMenuAction(evt, action)
        })
        menu.add(item)
    }
    menu
  }
}
