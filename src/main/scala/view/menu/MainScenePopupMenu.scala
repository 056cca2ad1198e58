/*
 * Builds the main scene's right-click menu, whose entries create models, a memo or a subject, or
 * open the model form, at a stored point. prepare passes the click point to the scene and stores
 * the scene's next point, which every entry's action reads when it fires. downSelect and upSelect
 * move the keyboard selection through the menu's components, wrapping at either end.
 */
package view.menu

import javax.swing._
import main.{ ModelInfo, Repository }
import java.awt.Point
import main.ModelInfo.ModelType
import java.awt.event._
import view.scene.MainScene

class MainScenePopupMenu(scene: MainScene) extends JPopupMenu {
  /**
   * Starts at (10, 10) and is what actions use until prepare replaces it.
   */
  var point: Point = new Point(10, 10)
  /**
   * Returns this so the call can be chained before the menu is shown.
   */
  def prepare(pnt: Point): MainScenePopupMenu = {
    scene.movePoint(pnt); point = scene.nextPoint; this
  }

  /**
   * Steps the selection index forward with wrap-around: with 16 entries, index 15 gives 16, which
   * is not below menuCount, so it goes to 0. With nothing selected it starts at 0. Separators are
   * not skipped here.
   */
  def downSelect = if (getSelectionModel().isSelected())
    if (getSelectionModel().getSelectedIndex() + 1 < menuCount) getSelectionModel().setSelectedIndex(getSelectionModel().getSelectedIndex() + 1) else getSelectionModel().setSelectedIndex(0)
  else
    getSelectionModel().setSelectedIndex(0)
  /**
   * Clears the first component's selected flag, then takes the previous index, wrapping to
   * menuCount - 1 (15) from 0 or from no selection; from 11 it lands on separator 10 and moves to
   * 9.
   */
  def upSelect = {
    var select = 0
    if (getComponent(select).isInstanceOf[JMenuItem]) getComponent(select).asInstanceOf[JMenuItem].setSelected(false)
    if (getSelectionModel().isSelected())
      if (getSelectionModel().getSelectedIndex() - 1 < 0) select = menuCount - 1 else select = getSelectionModel().getSelectedIndex - 1
    else select = menuCount - 1
    // Separators are never next to each other, so one more step up reaches an item.
    if (getComponent(select).isInstanceOf[JSeparator]) select -= 1

    // The cast needs select to be off a separator, which the step above ensures.
    getComponent(select).asInstanceOf[JMenuItem].getModel().setRollover(true)
    setSelected(getComponent(select))
  }
  // (enabled check, label, action); a "-" label becomes a separator
  val items: List[(() => Boolean, String, ActionEvent => Unit)] = List(
    ({ () => true }, "add " + ModelInfo.name(ModelType.MAct), { (evt: ActionEvent) => Repository.newModel(ModelType.MAct, point, true) }),
    ({ () => true }, "add " + ModelInfo.name(ModelType.MReq), { (evt: ActionEvent) => Repository.newModel(ModelType.MReq, point, true) }),
    ({ () => true }, "add " + ModelInfo.name(ModelType.MExS), { (evt: ActionEvent) => Repository.newModel(ModelType.MExS, point, true) }),
    ({ () => true }, "add " + ModelInfo.name(ModelType.MScn), { (evt: ActionEvent) => Repository.newModel(ModelType.MScn, point, true) }),
    ({ () => true }, "add " + ModelInfo.name(ModelType.MUC), { (evt: ActionEvent) => Repository.newModel(ModelType.MUC, point, true) }),
    ({ () => true }, "add " + ModelInfo.name(ModelType.MIO), { (evt: ActionEvent) => Repository.newModel(ModelType.MIO, point, true) }),
    ({ () => true }, "add " + ModelInfo.name(ModelType.MEvt), { (evt: ActionEvent) => Repository.newModel(ModelType.MEvt, point, true) }),
    ({ () => true }, "add " + ModelInfo.name(ModelType.MEvD), { (evt: ActionEvent) => Repository.newModel(ModelType.MEvD, point, true) }),
    ({ () => true }, "add " + ModelInfo.name(ModelType.MFun), { (evt: ActionEvent) => Repository.newModel(ModelType.MFun, point, true) }),
    ({ () => true }, "add " + ModelInfo.name(ModelType.MDT), { (evt: ActionEvent) => Repository.newModel(ModelType.MDT, point, true) }),
    ({ () => true }, "-", { (evt: ActionEvent) => {} }),
    ({ () => true }, "add Memo", { (evt: ActionEvent) => Repository.newMemo(point) }),
    ({ () => true }, "-", { (evt: ActionEvent) => {} }),
    ({ () => true }, "add Subject", { (evt: ActionEvent) => Repository.newSubject(point) }),
    ({ () => true }, "-", { (evt: ActionEvent) => {} }),
    ({ () => true }, "show Model Form", { (evt: ActionEvent) => Repository.showModelForm(point) })
  )
  /**
   * Counts every entry, separators included, so it matches the component count only while every
   * enabled check returns true.
   */
  def menuCount = items.length

  def makeMenu(items: List[(() => Boolean, String, ActionEvent => Unit)]) = {
    // Enabled checks run once, at build time; later changes do not add or remove items.
    for ((fun, name, cmd) <- items if fun()) {
      if (name == "-") addSeparator else {
        val item = add(name)
        item.setName(name)
        // Name and action command both carry the label.
        item.setActionCommand(name)
        item.addActionListener(new ActionListener {
          def actionPerformed(evt: ActionEvent) = cmd(evt)
        })
      }
    }
  }
  // Runs in the constructor after items is assigned; if it were placed before items, it would be
  // passed null.
  makeMenu(items)
}
