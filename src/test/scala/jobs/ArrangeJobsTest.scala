/*
 * Drives the arranging jobs of a map through the same menu items, popups and providers a user
 * reaches. It then checks both the widgets on the scene and what Repository.makePackage would
 * save. Each test starts from fresh() and builds its own nodes and memos with addByMenu and
 * addMemoByMenu, so no test relies on another's data. Jobs that open a dialog run inside
 * withDialog, with a handler that answers it. Every test also clicks the undo button and checks
 * that the earlier state, and often the button's text, come back.
 */
package jobs

import java.awt.{Color, Point}
import javax.swing.JList

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConversions._

import main.{Const, Main, Repository}
import main.ModelInfo
import support.Gui._
import view.element.{MemoWidget, ModelEdge, ModelNode, SubjectWidget}
import view.menu.MenuBarAction._
import view.scene.MainScene

class ArrangeJobsTest {
  /**
   * Copies each preferred location into a new Point, so a list taken before a move keeps the old
   * values even if a widget changes its own Point in place.
   */
  private def locations(widgets: Seq[org.netbeans.api.visual.widget.Widget]) = onEdt(widgets.map(w => new Point(w.getPreferredLocation)))
  /**
   * A set, so these checks ignore the order of the nodes in the scene.
   */
  private def names(scn: MainScene) = onEdt(scn.modelNodes.map(_.getName).toSet)
  /** Where the saved map puts the view's memos. */
  private def savedMemos = onEdt(Repository.makePackage.views.head.memos.map(m => (m.note, m.bounds.getLocation)).toSet)

  /**
   * Drags three selected widgets as one, undoes the drag, then removes all three and undoes the
   * removal. Both undos must restore the saved memo as well as the widgets.
   */
  @Test def undoRestoresADragAndARemovalAndShowsItsName(): Unit = {
    val scn = fresh()
    val (a, b, m) = (addByMenu(actItm, "A"), addByMenu(actItm, "B"), addMemoByMenu("m"))
    val before = locations(List(a, b, m))
    onEdt {
      scn.setSelectedObjects(Set(a, b, m))
      // Calls the provider in the order a real drag does: start, read the original place, set the
      // new one, finish. Only a is moved here, yet the check below expects b and m to move by the
      // same offset.
      val drag = scn.multiMoveProvider
      drag.movementStarted(a)
      val from = drag.getOriginalLocation(a)
      drag.setNewLocation(a, new Point(from.x + 64, from.y + 32))
      drag.movementFinished(a)
    }
    // For example, a widget at (100, 50) before the drag must now be at (164, 82).
    assertEquals(before.map(p => new Point(p.x + 64, p.y + 32)), locations(List(a, b, m)))
    assertEquals(("undo drag", true), onEdt((undoBtn.getText, undoBtn.isEnabled)))
    onEdt(undoBtn.doClick())
    assertEquals(before, locations(List(a, b, m)))
    // The memo is checked in the saved package, not only on screen, so undo must also write the
    // memo's old place back.
    assertEquals(Set(("m", before(2))), savedMemos)
    // After this single undo, the button reads plain "undo" and is disabled: nothing is left to
    // undo.
    assertEquals(("undo", false), onEdt((undoBtn.getText, undoBtn.isEnabled)))
    onEdt(scn.setSelectedObjects(Set(a, b, m)))
    // Removing the selection asks for confirmation, and "Yes" goes ahead.
    withDialog(rmvNdItm.doClick())(press("Yes"))
    assertTrue(names(scn).isEmpty && savedMemos.isEmpty)
    assertEquals("undo remove", onEdt(undoBtn.getText))
    onEdt(undoBtn.doClick())
    // The removal's undo brings back both nodes, and the memo at before(2), its place from before
    // the drag.
    assertEquals(Set("A", "B"), names(scn))
    assertEquals(Set(("m", before(2))), savedMemos)
  }

  /**
   * Aligns nodes on one node's centre line and aligns memos by their edges. Alignment must mark
   * the map dirty and keep the saved memo in step; undo reverts only the last alignment.
   */
  @Test def alignNodesOnOneNodeAndMemosToAnEdge(): Unit = {
    val scn = fresh()
    val (a, b) = (addByMenu(actItm, "A"), addByMenu(ucItm, "a longer name"))
    val memo = addMemoByMenu("beside")
    // Clearing the dirty flag first lets the later check prove that the alignment itself set it.
    onEdt { Main.isDirty = false; scn.setSelectedObjects(Set(a, b, memo)) }
    // item finds the entry by its exact label, symbol included, and validate lays the scene out
    // again before locations and bounds are read.
    onEdt { item(a.iconMenu(a), "｜ align vertical").doClick(); scn.validate() }
    // Vertical alignment matches centres (x + width / 2), not left edges, although "a longer name"
    // makes b the wider node.
    assertEquals(onEdt(a.getLocation.x + a.getBounds.width / 2), onEdt(b.getLocation.x + b.getBounds.width / 2))
    assertTrue(onEdt(Main.isDirty))
    assertEquals(Set(("beside", onEdt(memo.getPreferredLocation))), savedMemos)
    onEdt(scn.setSelectedObjects(Set(a, b)))
    val before = locations(List(a, b))
    onEdt { item(a.iconMenu(a), "― align horizontal").doClick(); scn.validate() }
    // Horizontal alignment matches vertical centres, y + height / 2.
    assertEquals(onEdt(a.getLocation.y + a.getBounds.height / 2), onEdt(b.getLocation.y + b.getBounds.height / 2))
    onEdt { undoBtn.doClick(); scn.validate() }
    assertEquals(before, locations(List(a, b)))

    val (m1, m2) = (addMemoByMenu("one"), addMemoByMenu("two"))
    onEdt(scn.setSelectedObjects(Set(m1, m2)))
    // Memos have their own Align submenu with edges such as Left and Top.
    onEdt(item(m1.iconMenu(m1), "Align", "Left").doClick())
    assertEquals(onEdt(m1.getPreferredLocation.x), onEdt(m2.getPreferredLocation.x))
    val left = onEdt(new Point(m2.getPreferredLocation))
    onEdt(item(m1.iconMenu(m1), "Align", "Top").doClick())
    // After Left has matched the x values, Top makes the whole points equal.
    assertEquals(onEdt(m1.getPreferredLocation), onEdt(m2.getPreferredLocation))
    assertEquals(onEdt(m1.getPreferredLocation), onEdt(m2.getMemo.bounds.getLocation))
    onEdt(undoBtn.doClick())
    // Undo reverts only Top, so m2's saved place is back at the point recorded after Left.
    assertEquals(left, onEdt(m2.getMemo.bounds.getLocation))
  }

  /**
   * Copies and moves a node, a memo and a subject to a second view. A copy never duplicates a
   * model the view already shows. Undo reverses a move.
   */
  @Test def copyAndMoveToViewTakeNodesMemosAndSubjects(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    onEdt(scn.setSelectedObjects(Set(alice)))
    // Alice is selected first, so the new use case is linked from her; the one edge expected in
    // the second view later comes from this link.
    addByMenu(ucItm, "Login")
    val memo = addMemoByMenu("note")
    onEdt(sbjItm.doClick())
    flush()
    // The subject widget is only looked up after flush has run.
    val subject = onEdt(scn.getNodes.collectFirst { case s: SubjectWidget => s }.get)
    // The view list's add button opens a dialog, and define names the new view "second".
    withDialog(view.sub_view.ViewListBox.addBtn.doClick())(define("second"))
    val second = onEdt(Main.frm.sceneAt("second").get)
    onEdt(scn.setSelectedObjects(Set(alice, memo, subject)))
    onEdt(item(alice.iconMenu(alice), "Copy to View", "second").doClick())
    flush()
    assertEquals(Set("Alice"), names(second))
    assertEquals((1, 1), onEdt((second.view.memos.size, second.view.subjects.size)))
    onEdt(scn.setSelectedObjects(Set(alice)))
    // Copying Alice again must leave one node in second, not two.
    onEdt(item(alice.iconMenu(alice), "Copy to View", "second").doClick())
    assertEquals(1, onEdt(second.modelNodes.size))

    val login = onEdt(scn.modelNodes.find(_.getName == "Login").get)
    flush()
    onEdt(scn.setSelectedObjects(Set(login)))
    onEdt(item(login.iconMenu(login), "Move to View", "second").doClick())
    flush()
    assertEquals(Set("Alice"), names(scn))
    assertEquals(Set("Alice", "Login"), names(second))
    // Once both Alice and Login are in second, their link shows there as one edge.
    assertEquals(1, onEdt(second.getEdges.size))
    assertEquals("undo move to", onEdt(undoBtn.getText))
    onEdt(undoBtn.doClick())
    // Undoing the move puts Login back in the first view and takes it out of second.
    assertEquals(Set("Alice", "Login"), names(scn))
    assertEquals(Set("Alice"), names(second))
  }

  /**
   * Alice is linked to Login, Fast and Form, but the second view holds only a copy of Alice. The
   * node's Linked Model submenu adds either one named model or all of the ones missing, each with
   * its edge.
   */
  @Test def linkedModelAddsOneOrAllLinkedModelsTheViewLacks(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    onEdt(scn.setSelectedObjects(Set(alice)))
    addByMenu(ucItm, "Login")
    addByMenu(reqItm, "Fast")
    addByMenu(ioItm, "Form")
    withDialog(view.sub_view.ViewListBox.addBtn.doClick())(define("second"))
    val second = onEdt(Main.frm.sceneAt("second").get)
    // Copies Alice straight into the second scene, then selects that tab before its popup is used.
    onEdt { second.copyWidget(List(alice)); second.validate() }
    onEdt(view.sub_view.ViewTabPane.selectTab("second"))
    val copy = onEdt(second.modelNodes.head)
    onEdt(item(copy.iconMenu(copy), "Linked Model", "Login").doClick())
    assertEquals(Set("Alice", "Login"), names(second))
    assertEquals(1, onEdt(second.getEdges.size))
    onEdt(item(copy.iconMenu(copy), "Linked Model", "add All").doClick())
    assertEquals(Set("Alice", "Login", "Fast", "Form"), names(second))
    // "add All" adds Fast and Form, giving three edges from Alice.
    assertEquals(3, onEdt(second.getEdges.size))
    onEdt(undoBtn.doClick())
    // Undo reverts only "add All" and keeps Login from the earlier job.
    assertEquals(Set("Alice", "Login"), names(second))
  }

  /**
   * Gives a node and a link a stereotype and checks the tint or line each gets. It also checks
   * that reusing a stereotype name is refused, that the undefine item clears a node's stereotype,
   * and that undo reverts a link's stereotype.
   */
  @Test def stereotypesTintNodesRowsAndLinksAndUndefineClears(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    onEdt(scn.setSelectedObjects(Set(alice)))
    addByMenu(ucItm, "Login")
    onEdt(scn.setSelectedObjects(Set(alice)))
    withDialog(stereotypeMenu.getItem(0).doClick())(typeIn("Core"))
    assertEquals("Core", alice.getModel.stereotype)
    // The first colour slot tints the node red with alpha 50 and makes it opaque, so the tint
    // shows.
    assertEquals((true, new Color(255, 0, 0, 50)), onEdt((alice.isOpaque, alice.getBackground)))
    val list = ModelInfo.act.list
    val row = onEdt {
      list.clearSelection()
      // The model's row in the actor list uses the same tint when it is drawn unselected.
      list.getCellRenderer.getListCellRendererComponent(list, alice.getModel, 0, false, false).getBackground
    }
    assertEquals(new Color(255, 0, 0, 50), row)
    assertEquals("undo stereotype", onEdt(undoBtn.getText))
    onEdt(scn.setSelectedObjects(Set(alice)))
    // Defining the taken name "Core" again, in the second slot, brings a second prompt.
    withDialog(stereotypeMenu.getItem(1).doClick())(typeIn("Core"))
    withDialog(())(press("Cancel")) // the prompt that the name is taken
    assertEquals("Core", alice.getModel.stereotype)
    // The undefine item is found by its name, NODE_UNDEFINED, and must reset the stereotype to ""
    // and turn opacity off.
    onEdt(find(stereotypeMenu) { case i: javax.swing.JMenuItem if i.getName == NODE_UNDEFINED => i }.doClick())
    assertEquals(("", false), onEdt((alice.getModel.stereotype, alice.isOpaque)))

    val edge = onEdt(scn.getEdges.collectFirst { case e: ModelEdge => e }.get)
    onEdt(scn.setSelectedObjects(Set(edge)))
    withDialog(edgeStereotypeMenu.getItem(0).doClick())(typeIn("Flow"))
    // Link slot 0 draws black with dotStroke1.
    assertEquals(("Flow", Color.BLACK, Const.dotStroke1), onEdt((edge.link.stereotype, edge.getLineColor, edge.getStroke)))
    withDialog(edgeStereotypeMenu.getItem(6).doClick())(typeIn("Data"))
    // Slot 6 draws blue with dotStroke3; both names stay in Repository.edgeStereotypes in the
    // order they were defined.
    assertEquals((new Color(0, 0, 255), Const.dotStroke3), onEdt((edge.getLineColor, edge.getStroke)))
    assertEquals(List("Flow", "Data"), onEdt(Repository.edgeStereotypes.toList.map(_.name)))
    assertEquals("undo stereotype", onEdt(undoBtn.getText))
    // Undo puts the edge back to "Flow", drawn in black.
    onEdt(undoBtn.doClick())
    assertEquals(("Flow", Color.BLACK), onEdt((edge.link.stereotype, edge.getLineColor)))
  }
}
