/*
 * Drives the editor's view list, view tabs, model lists, zoom controls and scene through button
 * clicks, dialogs, synthetic key events and real Robot mouse drags, then checks that the
 * repository, the open scenes and the tab titles agree. Each test begins with fresh(), so all
 * tests share the one running frame but start from a new map with view1 selected. Reads of Swing
 * state go through onEdt so they run on the event thread.
 */
package jobs

import java.awt.{Color, Point, Robot}
import java.awt.event.{InputEvent, KeyEvent, MouseEvent}
import javax.swing.{JButton, JPopupMenu, SwingUtilities}

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConversions._

import main.{Const, Main, ModelInfo, Repository}
import main.ModelInfo.ModelType._
import operator.TestableConst
import support.Gui._
import view.element.{MemoWidget, ModelNode}
import view.menu.MenuBarAction
import view.menu.MenuBarAction._
import view.scene.MainScene
import view.sub_view._

class ViewJobsTest {
  /**
   * Names in repository order; sceneNames gives the open scenes, so a reorder can be checked in
   * both places.
   */
  private def viewNames = onEdt(Repository.views.map(_.name).toList)
  private def sceneNames = onEdt(Main.frm.scenes.map(_.name).toList)
  private def selectRow(row: Int) = onEdt(ViewListBox.table.setRowSelectionInterval(row, row))
  /**
   * Maps the node label's bounds from local to scene, scene to view and view to screen
   * coordinates, and returns the centre of the result in screen pixels for the Robot.
   */
  private def onScreen(scn: MainScene, node: ModelNode): Point = onEdt {
    val label = node.getLabelWidget
    val r = scn.convertSceneToView(label.convertLocalToScene(label.getBounds))
    val p = new Point(r.x + r.width / 2, r.y + r.height / 2)
    SwingUtilities.convertPointToScreen(p, scn.getView)
    p
  }
  /**
   * Moves in ten equal steps with 30 ms pauses; with integer division, a drag from (0,0) to
   * (105,37) passes (52,18) at step five. The final delay and flush let the drop, and the events
   * it posts, finish before the caller asserts.
   */
  private def drag(robot: Robot, from: Point, to: Point): Unit = {
    robot.mouseMove(from.x, from.y)
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK)
    (1 to 10).foreach { i =>
      robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10)
      robot.delay(30)
    }
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK)
    robot.delay(300)
    flush()
  }
  /** Presses and releases a key in the view; on the event thread. */
  private def typeKey(scn: MainScene, code: Int, modifiers: Int = 0): Unit =
    for (id <- Seq(KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED))
      scn.getView.dispatchEvent(new KeyEvent(scn.getView, id, System.currentTimeMillis, modifiers, code, KeyEvent.CHAR_UNDEFINED))
  /**
   * Wraps typeKey in onEdt for calls from the test thread. Inside withDialog the action already
   * runs on the event thread, so typeKey is called directly there, because invokeAndWait may not
   * be called from that thread.
   */
  private def key(scn: MainScene, code: Int, modifiers: Int = 0): Unit = onEdt(typeKey(scn, code, modifiers))

  /**
   * The icon button's dialog creates "plan" with stereotype "biz", which then shows up in the
   * stereotype menu. Then "extra" is added and deleted, and a cancelled add leaves the list
   * unchanged.
   */
  @Test def viewsAddDeleteMoveRenameAndFilter(): Unit = {
    fresh()
    val viewButton = onEdt(find(IconButtonBox) { case b: JButton if b.getName == TestableConst.NVIEW_ICN => b })
    withDialog(viewButton.doClick()) { dialog =>
      find(dialog) { case b: javax.swing.JComboBox[_] if b.getName == TestableConst.NEF_STEREOTYPE => b }.setSelectedItem("biz")
      define("plan")(dialog)
    }
    assertEquals("plan", onEdt(ViewTabPane.currentSceneName))
    assertTrue(onEdt(viewStereotype.getMenuComponents.exists { case i: javax.swing.JMenuItem => i.getText == "biz"; case _ => false }))
    withDialog(ViewListBox.addBtn.doClick())(define("extra"))
    withDialog(ViewListBox.addBtn.doClick())(press("Cancel"))
    assertEquals(List("view1", "plan", "extra"), viewNames)
    selectRow(2)
    withDialog(ViewListBox.delBtn.doClick())(press("Yes"))
    assertEquals(List("view1", "plan"), viewNames)
    // Row 1 is "plan". Moving it up must reorder the repository views, the scenes and the tab
    // titles alike, and moving it down restores the packaged order.
    selectRow(1)
    onEdt(ViewListBox.upBtn.doClick())
    assertEquals(List("plan", "view1"), viewNames)
    assertEquals(List("plan", "view1"), sceneNames)
    assertEquals(Seq("View list", "plan", "view1"), tabTitles)
    onEdt(ViewListBox.dwnBtn.doClick())
    assertEquals(List("view1", "plan"), onEdt(Repository.makePackage.views.toList.map(_.name)))

    // a memo showing a model's note stays through the tab rebuilds
    onEdt(ViewTabPane.selectTab("plan"))
    // Alice is added to "plan" and shows her note as a memo. The three setValueAt calls then edit
    // the name, note and stereotype columns (0, 1, 2) of row 1.
    val alice = addByMenu(actItm, "Alice")
    onEdt(item(alice.iconMenu(alice), "show note").doClick())
    onEdt {
      ViewListBox.dataModel.setValueAt("renamed", 1, 0)
      ViewListBox.dataModel.setValueAt("a note", 1, 1)
      ViewListBox.dataModel.setValueAt("A", 1, 2)
    }
    flush()
    // The renamed view keeps its place after view1. The satellite panel must hold the renamed
    // scene's own overview component, and the memo must still be there.
    assertEquals(Seq("View list", "view1", "renamed"), tabTitles)
    onEdt(ViewTabPane.selectTab("renamed"))
    assertEquals(Seq(onEdt(Main.frm.scenes.find(_.name == "renamed").get.strtCmp)), onEdt(SatellitePanel.getComponents.toSeq))
    assertEquals(("renamed", "a note", "A"), onEdt { val v = Repository.makePackage.views(1); (v.name, v.note, v.stereotype) })
    assertEquals(1, onEdt(Main.frm.sceneAt("renamed").get.view.memos.size))

    // Picking stereotype "A" leaves only the renamed view's tab. ViewAll brings view1 back.
    onEdt(item(viewStereotype, "A").doClick())
    assertEquals(Seq("View list", "renamed"), tabTitles)
    onEdt(item(viewStereotype, MenuBarAction.ViewAll).doClick())
    assertEquals(Seq("View list", "view1", "renamed"), tabTitles)
  }

  /**
   * Carol is added through Repository.addModel rather than the menu. Her row renders grey, while
   * Alice's row keeps the list's normal foreground.
   */
  @Test def modelListsSwitchGreyMoveDeleteEditAndShowTheirViews(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    onEdt(scn.setSelectedObjects(Set(alice)))
    addByMenu(actItm, "Bob")
    onEdt(Repository.addModel(new model.Model(Repository.newModelId(MAct), MAct, "Carol", "", ""), new Point(0, 0), false, true, None))
    val list = ModelInfo.act.list
    def foreground(i: Int) = onEdt(list.getCellRenderer.getListCellRendererComponent(list, list.getModel.getElementAt(i), i, false, false).getForeground)
    assertEquals((list.getForeground, Color.GRAY), (foreground(0), foreground(2)))

    // The use case icon makes the use case list current, and with no entries its tooltip at (5,5)
    // is empty.
    onEdt(IconButtonBox.iconButton(MUC).get.doClick())
    assertEquals(ModelInfo.uc.list, onEdt(ModelListPanel.currentList))
    assertEquals("", onEdt(ModelInfo.uc.list.getToolTipText(new MouseEvent(ModelInfo.uc.list, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false))))
    onEdt(IconButtonBox.iconButton(MAct).get.doClick())
    onEdt(list.setSelectedIndex(1))
    onEdt(ModelListHeaderBox.upBtn.doClick())
    assertEquals(List("Bob", "Alice", "Carol"), onEdt(Repository.lmAct.elements.toList.map(_.name)))
    onEdt(ModelListHeaderBox.dwnBtn.doClick())
    assertEquals(List("Alice", "Bob", "Carol"), onEdt(Repository.lmAct.elements.toList.map(_.name)))

    // Alice is copied into a new view, "second". A right press near the top of the actor list pops
    // up a menu listing view1 and second, and picking "second" switches the current tab.
    withDialog(view.sub_view.ViewListBox.addBtn.doClick())(define("second"))
    onEdt { Main.frm.sceneAt("second").get.copyWidget(List(alice)); Main.frm.sceneAt("second").get.validate() }
    onEdt(ViewTabPane.selectTab("view1"))
    onEdt(list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis, 0, 5, 5, 1, true, MouseEvent.BUTTON3)))
    val popup = onEdt(find(Main.frm.getLayeredPane) { case p: JPopupMenu if p.isShowing => p })
    assertEquals(List("view1", "second"), onEdt(popup.getComponents.toList.map(_.asInstanceOf[javax.swing.JMenuItem].getText)))
    onEdt { item(popup, "second").doClick(); popup.setVisible(false) }
    assertEquals("second", onEdt(ViewTabPane.currentSceneName))

    // Editing row 1 renames Bob to Robert. Deleting row 0 removes Alice from every scene and
    // leaves the repository with no links.
    onEdt(list.setSelectedIndex(1))
    withDialog(ModelListHeaderBox.edtBtn.doClick())(define("Robert"))
    assertEquals("Robert", onEdt(Repository.lmAct.get(1).name))
    onEdt(list.setSelectedIndex(0))
    withDialog(ModelListHeaderBox.dltBtn.doClick())(press("Yes"))
    assertEquals(List("Robert", "Carol"), onEdt(Repository.lmAct.elements.toList.map(_.name)))
    assertTrue(onEdt(Main.frm.scenes.forall(_.scene.models.forall(_.name != "Alice"))))
    assertTrue(onEdt(Repository.links.isEmpty))
  }

  /**
   * Login is added while Alice is selected, and both are dragged with the Robot from their lists
   * into the empty "second" view. The one edge asserted at the end must come with them.
   */
  @Test def dragListRowsIntoAViewPlacesTheirNodesWithTheirLinks(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    onEdt(scn.setSelectedObjects(Set(alice)))
    addByMenu(ucItm, "Login")
    withDialog(view.sub_view.ViewListBox.addBtn.doClick())(define("second"))
    onEdt(ViewTabPane.selectTab("second"))
    val second = scene
    onEdt(ModelInfo.uc.list.setSelectedIndex(0))
    val robot = new Robot
    // Press points are 10 by 5 pixels into the first row, in screen coordinates. Alice drops at
    // (300,300) in the second view, and Login drops 100 pixels to her right.
    val row = onEdt { val p = ModelInfo.act.list.indexToLocation(0); SwingUtilities.convertPointToScreen(p, ModelInfo.act.list); new Point(p.x + 10, p.y + 5) }
    val target = onEdt { val p = new Point(300, 300); SwingUtilities.convertPointToScreen(p, second.getView); p }
    onEdt(ModelInfo.act.list.setSelectedIndex(0))
    drag(robot, row, target)
    onEdt(IconButtonBox.iconButton(MUC).get.doClick())
    val ucRow = onEdt { val p = ModelInfo.uc.list.indexToLocation(0); SwingUtilities.convertPointToScreen(p, ModelInfo.uc.list); new Point(p.x + 10, p.y + 5) }
    onEdt(ModelInfo.uc.list.setSelectedIndex(0))
    drag(robot, ucRow, new Point(target.x + 100, target.y))
    assertEquals(Set("Alice", "Login"), onEdt(second.modelNodes.map(_.getName).toSet))
    assertEquals(1, onEdt(second.getEdges.size))
  }

  /**
   * With A at (3000,3000), fit-to-view must zoom out below 0.5. The slider reads zoom in percent:
   * 140 gives 1.4, 60 gives 0.6, and the normal button resets the zoom to 1.0 and the slider to
   * 100.
   */
  @Test def fitNormalSliderAndOverview(): Unit = {
    val scn = fresh()
    val a = addByMenu(actItm, "A")
    onEdt(a.setPreferredLocation(new Point(3000, 3000)))
    onEdt(scn.validate())
    onEdt(SceneScaler.fvBtn.doClick())
    assertTrue(onEdt(scn.getZoomFactor) < 0.5)
    assertEquals(20, onEdt(SceneScaler.sldr.getValue)) // the tick nearest to the fitted zoom
    onEdt(SceneScaler.nmlBtn.doClick())
    assertEquals((1.0, 100), onEdt((scn.getZoomFactor, SceneScaler.sldr.getValue)))
    onEdt(SceneScaler.sldr.setValue(140))
    assertEquals(1.4, onEdt(scn.getZoomFactor), 0.001)
    onEdt(SceneScaler.sldr.setValue(60))
    assertEquals(0.6, onEdt(scn.getZoomFactor), 0.001)
    assertEquals(Seq(onEdt(Main.frm.scenes.head.strtCmp)), onEdt(SatellitePanel.getComponents.toSeq))
  }

  /**
   * B is added while A is selected and then placed level with A at x 400. Right arrow moves the
   * selection from A to B, Ctrl+Down moves B by 16 pixels, Ctrl+A selects both, and Enter opens
   * B's edit dialog.
   */
  @Test def keysStepToLinkedNodesMoveSelectAllAndEdit(): Unit = {
    val scn = fresh()
    val a = addByMenu(actItm, "A")
    onEdt(scn.setSelectedObjects(Set(a)))
    val b = addByMenu(ucItm, "B")
    onEdt { b.setPreferredLocation(new Point(400, a.getLocation.y)); scn.validate(); scn.setSelectedObjects(Set(a)) }
    scn.lastPressProcessed = 0
    key(scn, KeyEvent.VK_RIGHT)
    assertEquals(Set(b), onEdt(scn.getSelectedObjects.toSet))
    val at = onEdt(new Point(b.getPreferredLocation))
    scn.lastPressProcessed = 0
    key(scn, KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK)
    assertEquals(new Point(at.x, at.y + 16), onEdt(b.getPreferredLocation))
    key(scn, KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK)
    assertTrue(onEdt(scn.getSelectedObjects.containsAll(List(a, b))))
    onEdt(scn.setSelectedObjects(Set(b)))
    withDialog(typeKey(scn, KeyEvent.VK_ENTER))(define("B2"))
    assertEquals("B2", b.getModel.name)
  }

  /**
   * A and B are both selected and A's label is dragged by 105 by 37 pixels. A's centre must land
   * on a multiple of Const.SnapGridSize, B must shift by the same offset, the x shift must exceed
   * 80, and one undo restores both locations.
   */
  @Test def dragSnapsToTheGridMovesTheSelectionTogetherAndUndoes(): Unit = {
    val scn = fresh()
    val (a, b) = (addByMenu(actItm, "A"), addByMenu(actItm, "B"))
    onEdt(scn.setSelectedObjects(Set(a, b)))
    val before = onEdt(List(new Point(a.getLocation), new Point(b.getLocation)))
    val from = onScreen(scn, a)
    drag(new Robot, from, new Point(from.x + 105, from.y + 37))
    val after = onEdt(List(a.getLocation, b.getLocation))
    assertEquals(0, onEdt(a.getLocation.x + a.getBounds.width / 2) % Const.SnapGridSize)
    assertEquals(0, onEdt(a.getLocation.y + a.getBounds.height / 2) % Const.SnapGridSize)
    assertEquals(after(0).x - before(0).x, after(1).x - before(1).x)
    assertEquals(after(0).y - before(0).y, after(1).y - before(1).y)
    assertTrue(after(0).x - before(0).x > 80)
    onEdt { undoBtn.doClick(); scn.validate() }
    assertEquals(before, onEdt(List(a.getLocation, b.getLocation)))
  }

  /**
   * Selection is mirrored both ways: selecting Alice's node selects her list row, and selecting
   * list index 1 selects Bob's node.
   */
  @Test def selectionFollowsBetweenListAndView(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    val bob = addByMenu(actItm, "Bob")
    onEdt(scn.setSelectedObjects(Set(alice)))
    assertEquals(List("Alice"), onEdt(ModelInfo.act.list.getSelectedValuesList.toList.map(_.name)))
    onEdt(ModelInfo.act.list.setSelectedIndex(1))
    assertEquals(Set(bob), onEdt(scn.getSelectedObjects.toSet))
  }
}
