/*
 * Exercises the editing jobs of a map: adding each model type, linking, reconnecting and deleting
 * links, editing a model, and working on memos, subjects and removal. Every job starts from a menu
 * item, a popup or a provider that a user would reach, and dialogs are answered inside withDialog.
 * Results are read back from both the scene widgets and Repository, so each check covers the
 * screen and the stored data together. Each test builds its own map with fresh().
 */
package jobs

import java.awt.{Color, Point, Rectangle}
import javax.swing.{JColorChooser, JRadioButton, JTextArea, JTextField}

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConversions._

import main.{Const, Main, Repository}
import main.ModelInfo
import main.ModelInfo.ModelType._
import operator.TestableConst
import support.Gui._
import view.FormAction
import view.element.{MemoWidget, ModelEdge, ModelNode, SubjectWidget}
import view.menu.MenuBarAction._
import view.provider.SceneReconnectProvider
import view.scene.MainScene

class EditJobsTest {
  /**
   * Link keys are (source id, target id) pairs such as ("Act001", "UC001"), kept in list order so
   * that checks can include the order.
   */
  private def links = onEdt(Repository.links.toList.map(_.key))
  /**
   * memos, subjects and edges each filter the scene's widgets by class, so the other kinds on the
   * same scene are left out.
   */
  private def memos(scn: MainScene) = onEdt(scn.getNodes.collect { case m: MemoWidget => m }.toList)
  private def subjects(scn: MainScene) = onEdt(scn.getNodes.collect { case s: SubjectWidget => s }.toList)
  private def edges(scn: MainScene) = onEdt(scn.getEdges.collect { case e: ModelEdge => e }.toList)
  /**
   * A dialog handler: it sets the colour on the dialog's colour chooser, then presses OK.
   */
  private def pickColor(color: Color): javax.swing.JDialog => Unit = dialog => {
    find(dialog) { case c: JColorChooser => c }.setColor(color)
    press("OK")(dialog)
  }

  /**
   * Adds one model of each of the ten types through its menu item, then checks its id, its list,
   * its place and its link.
   */
  @Test def addsEachTypeOnTheGridWithTheNextIdLinkedFromTheSelection(): Unit = {
    val scn = fresh()
    val items = List(actItm, reqItm, exsItm, scnItm, ucItm, ioItm, evtItm, evdItm, funItm, dtItm)
    val types = List(MAct, MReq, MExS, MScn, MUC, MIO, MEvt, MEvD, MFun, MDT)
    for ((itm, typ) <- items.zip(types)) {
      val node = addByMenu(itm, "n" + typ)
      // Each type's first model gets its type name plus "001", for example "Act001".
      assertEquals(ModelInfo.ModelType.typeName(typ) + "001", node.getModel.id)
      assertTrue(onEdt(ModelInfo.jList(typ).getModel.getElementAt(0)) == node.getModel)
      val center = onEdt(node.getLocation.x + node.getBounds.width / 2)
      // The node's centre, not its left edge, must fall on the snap grid.
      assertEquals(0, center % Const.SnapGridSize)
    }
    // Cancelling the name dialog adds no model, so the actor list still holds one.
    withDialog(actItm.doClick())(press("Cancel"))
    assertEquals(1, onEdt(Repository.lmAct.size))
    // from the view's popup, with a node selected: linked from it
    val first = onEdt(scn.modelNodes.find(_.getModel.id == "Act001").get)
    onEdt(scn.setSelectedObjects(Set(first)))
    // The view's popup adds a linked requirement. Its id is Req002 because the loop above already
    // made Req001.
    withDialog(item(scn.contextMenu(new Point(400, 400)), "add Requirement").doClick())(typeIn("popup"))
    assertTrue(links.contains(("Act001", "Req002")))
    onEdt { scn.menu.setSelected(item(scn.menu, "add Memo")); scn.menu.upSelect }
    // Moving the selection up from "add Memo" must land on the MDT add item.
    assertEquals(onEdt(scn.menu.getComponentIndex(item(scn.menu, "add " + ModelInfo.name(MDT)))), onEdt(scn.menu.getSelectionModel.getSelectedIndex))
    // a list that had a selected row before New still leaves the selection to draw the link
    val uc = onEdt(scn.modelNodes.find(_.getModel.modelType == MUC).get)
    // uc stays selected in the old map, yet the check below finds exactly one pair: the new map's
    // only link comes from the actor selected in the new view.
    onEdt(scn.setSelectedObjects(Set(uc)))
    val next = fresh()
    val actor = addByMenu(actItm, "actor")
    onEdt(next.setSelectedObjects(Set(actor)))
    addByMenu(ucItm, "use case")
    assertEquals(List(("Act001", "UC001")), links)
    // the next place steps down in a view wider than tall
    onEdt { actor.setPreferredLocation(new Point(1600, 40)); next.validate(); next.movePoint(new Point(800, 40)); next.nextPoint }
    assertEquals(800, onEdt(next.currentPoint.x))
  }

  /**
   * The form's text area gives "Login\n\nLogout\nSearch" as four lines, one of them blank. The
   * blank one adds nothing; the other three become use cases UC001 to UC003 in line order, each
   * linked from the selected Alice.
   */
  @Test def modelFormAddsOneModelALineLinkedFromTheSelection(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    onEdt(scn.setSelectedObjects(Set(alice)))
    withDialog(formItm.doClick()) { dialog =>
      find(dialog) { case b: JRadioButton if b.getName == TestableConst.NUC_ICN => b }.doClick()
      find(dialog) { case t: JTextArea => t }.setText("Login\n\nLogout\nSearch")
      press("OK")(dialog)
    }
    assertEquals(List("Login", "Logout", "Search"), onEdt(Repository.lmUC.elements.toList.map(_.name)))
    assertEquals(List(("Act001", "UC001"), ("Act001", "UC002"), ("Act001", "UC003")), links)
  }

  /**
   * Covers one link per pair, reconnecting a link's target, editing its name and note, and
   * deleting it.
   */
  @Test def linksOnePerPairReconnectEditAndDelete(): Unit = {
    val scn = fresh()
    val (a, b, c) = (addByMenu(actItm, "A"), addByMenu(ucItm, "B"), addByMenu(ucItm, "C"))
    // Connecting b back to a after a to b still leaves a single link, keyed by the first
    // direction.
    onEdt { scn.connectProvider.createConnection(a.getArrowWidget, b); scn.connectProvider.createConnection(b, a) }
    assertEquals(List(("Act001", "UC001")), links)
    val edge = edges(scn).head
    onEdt {
      // The reconnect provider is called in the order of a real drag: check, pick the replacement,
      // then reconnect.
      val reconnect = new SceneReconnectProvider(scn)
      reconnect.isTargetReconnectable(edge)
      reconnect.isReplacementWidget(edge, c, false)
      reconnect.reconnect(edge, c, false)
    }
    // Moving the target to c changes the link key to ("Act001", "UC002").
    assertEquals(List(("Act001", "UC002")), links)
    // The edge list is read again after the reconnect rather than reusing `edge`.
    val moved = edges(scn).head
    assertEquals(c, onEdt(scn.getEdgeTarget(moved)))
    withDialog(moved.editEdge) { dialog =>
      find(dialog) { case t: JTextArea => t }.setText("why")
      define("uses")(dialog)
    }
    assertEquals(("uses", "why"), onEdt((moved.link.name, moved.link.note)))
    // Deleting from the edge menu with "Yes" removes the link from Repository and the edge from
    // the scene.
    withDialog(item(view.element.ModelEdge.edgeMenu(moved), "delete link").doClick())(press("Yes"))
    assertTrue(links.isEmpty && edges(scn).isEmpty)
  }

  /**
   * Changing a model's type in the edit dialog gives it a new id in the new type's list. Here
   * Login, UC001, becomes Fun001 and the use case list is left empty.
   */
  @Test def editModelChangesNameNoteStereotypeAndTypeWithANewId(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    onEdt(scn.setSelectedObjects(Set(alice)))
    val login = addByMenu(ucItm, "Login")
    onEdt(scn.setSelectedObjects(Set(login)))
    withDialog(edtNdItm.doClick()) { dialog =>
      find(dialog) { case t: JTextArea => t }.setText("a note")
      find(dialog) { case b: javax.swing.JComboBox[_] if b.getName == TestableConst.NEF_MDL => b }.setSelectedItem(ModelInfo.fun)
      define("Sign in")(dialog)
    }
    assertEquals("Sign in", onEdt(login.getLabelWidget.getLabel))
    assertEquals(List("Fun001"), onEdt(Repository.lmFun.elements.toList.map(_.id)))
    assertTrue(onEdt(Repository.lmUC.isEmpty))
    assertEquals("a note", login.getModel.note)
    // The link follows the new id, as does the saved location checked next.
    assertEquals(List(("Act001", "Fun001")), links)
    assertTrue(onEdt(Repository.makePackage.views.head.locations.exists(_.modelID == "Fun001")))
  }

  /**
   * Edits a memo's text, colour, font and size, and deletes it. It shows a model's note as a memo
   * that writes back to the model, then checks that fonts apply per memo and that a label's height
   * tracks its lines.
   */
  @Test def memosAddEditStyleResizeDeleteAndShowNote(): Unit = {
    val scn = fresh()
    val memo = addMemoByMenu("first")
    withDialog(memo.editMemo)(dialog => { find(dialog) { case t: JTextArea => t }.setText("edited"); press("OK")(dialog) })
    assertEquals("edited", onEdt(memo.getLabel))
    onEdt(scn.setSelectedObjects(Set(memo)))
    withDialog(item(memo.iconMenu(memo), "color").doClick())(pickColor(Color.RED))
    // Font size and style are stored in the memo model and are also applied to the widget's font.
    onEdt { item(memo.iconMenu(memo), "Font size", "20").doClick(); item(memo.iconMenu(memo), "Font style", "BOLD").doClick() }
    assertEquals((Color.RED, 20, java.awt.Font.BOLD), onEdt((memo.getMemo.color, memo.getMemo.size, memo.getMemo.style)))
    assertEquals((20, java.awt.Font.BOLD), onEdt((memo.getFont.getSize, memo.getFont.getStyle)))
    // Follows a real resize: bounds are set, the scene is laid out, then the provider is told the
    // resize is over; the saved bounds are checked afterwards.
    onEdt { memo.setPreferredBounds(new Rectangle(0, 0, 224, 96)); scn.validate(); memo.resizeProvider.resizingFinished(memo) }
    assertEquals((224, 96), (memo.getMemo.bounds.width, memo.getMemo.bounds.height))
    withDialog(item(memo.iconMenu(memo), "delete memo").doClick())(press("Yes"))
    // Deleting with "Yes" removes both the widget and the memo in the view's data.
    assertTrue(memos(scn).isEmpty && scn.view.memos.isEmpty)

    val alice = addByMenu(actItm, "Alice")
    onEdt(alice.getModel.setNote("Alice's note"))
    onEdt(item(alice.iconMenu(alice), "show note").doClick())
    val note = memos(scn).head
    assertEquals("Alice's note", onEdt(note.getNote))
    withDialog(note.editMemo)(dialog => { find(dialog) { case t: JTextArea => t }.setText("new note"); press("OK")(dialog) })
    // Editing the note memo writes its text back to the model's note.
    assertEquals("new note", alice.getModel.note)
    // After the model is deleted, the note memo stays and can still be edited; it keeps its own
    // text.
    withDialog(Repository.deleteModel(alice.getModel))(press("Yes"))
    withDialog(note.editMemo)(dialog => { find(dialog) { case t: JTextArea => t }.setText("kept"); press("OK")(dialog) })
    assertEquals("kept", onEdt(note.getNote))

    // each selected memo keeps its own size or style; a label is as high as its lines
    val (big, small) = (addMemoByMenu("big"), addMemoByMenu("small"))
    onEdt { scn.setSelectedObjects(Set(big)); item(big.iconMenu(big), "Font size", "20").doClick() }
    onEdt { scn.setSelectedObjects(Set(big, small)); item(big.iconMenu(big), "Font style", "BOLD").doClick() }
    // big was set to 20 and then both were made BOLD, so small must be BOLD but still at size 12.
    assertEquals((12, java.awt.Font.BOLD), onEdt((small.getFont.getSize, small.getFont.getStyle)))
    onEdt { scn.setSelectedObjects(Set(big)); item(big.iconMenu(big), "Font style", "ITALIC").doClick() }
    onEdt { scn.setSelectedObjects(Set(big, small)); item(big.iconMenu(big), "Font size", "16").doClick() }
    // big alone turned ITALIC, then both were set to 16: small must be 16 and still BOLD.
    assertEquals((16, java.awt.Font.BOLD), onEdt((small.getFont.getSize, small.getFont.getStyle)))
    val heights = onEdt(Seq("one", "one\n\nthree").map { text =>
      val label = new view.element.MultilineLabelWidget(scn, 200)
      label.setLabel(text)
      scn.addChild(label)
      scn.validate()
      // The same 6 is taken from each height before the two are compared.
      label.getBounds.height - 6
    })
    // "one\n\nthree" has three lines, one of them empty, so its height must be three times that of
    // "one"; blank lines count.
    assertEquals(3 * heights(0), heights(1))
  }

  /**
   * Adds a subject, titles it in place, then styles, aligns, reorders, resizes and deletes it.
   * Along the way it checks that fonts apply per subject.
   */
  @Test def subjectsAddTitleColourFontAlignmentOrderResizeDelete(): Unit = {
    val scn = fresh()
    onEdt(sbjItm.doClick())
    flush()
    onEdt {
      // The title is typed into the JTextField on the scene view, and a VK_ENTER key press commits
      // it.
      val editor = find(scn.getView) { case t: JTextField => t }
      editor.setText("Scope")
      editor.dispatchEvent(new java.awt.event.KeyEvent(editor, java.awt.event.KeyEvent.KEY_PRESSED,
        System.currentTimeMillis, 0, java.awt.event.KeyEvent.VK_ENTER, '\n'))
    }
    val subject = subjects(scn).head
    assertEquals(("Scope", "Scope"), onEdt((subject.getLabel, subject.getSubject.title)))
    withDialog(item(subject.iconMenu(subject), "color..").doClick())(pickColor(Color.BLUE))
    onEdt {
      item(subject.iconMenu(subject), "Font size", "24").doClick()
      // "Bottom.Right" maps to Const.textAlign6, checked below.
      item(subject.iconMenu(subject), "Title", "Bottom.Right").doClick()
      item(subject.iconMenu(subject), "Bring", "Front").doClick()
    }
    assertEquals((Color.BLUE, 24, Const.textAlign6), onEdt((subject.getSubject.color, subject.getSubject.fontSize, subject.getSubject.titleAlign)))
    // Front makes the subject its parent's last child, and Back makes it the first.
    assertEquals(subject, onEdt(subject.getParentWidget.getChildren.last))
    onEdt(item(subject.iconMenu(subject), "Bring", "Back").doClick())
    assertEquals(subject, onEdt(subject.getParentWidget.getChildren.head))
    onEdt { subject.setPreferredBounds(new Rectangle(0, 0, 320, 160)); scn.validate(); subject.resizeProvider.resizingFinished(subject) }
    assertEquals((320, 160), (subject.getSubject.bounds.width, subject.getSubject.bounds.height))
    // each selected subject keeps its own size or style
    val other = onEdt(Repository.addSubject(new model.Subject("Other", new Rectangle(400, 400, 140, 60)), scn.view).get)
    onEdt { scn.setSelectedObjects(Set(subject, other)); item(subject.iconMenu(subject), "Font style", "BOLD").doClick() }
    assertEquals((12, java.awt.Font.BOLD), onEdt((other.getFont.getSize, other.getFont.getStyle)))
    onEdt { scn.setSelectedObjects(Set(subject)); item(subject.iconMenu(subject), "Font style", "ITALIC").doClick() }
    onEdt { scn.setSelectedObjects(Set(subject, other)); item(subject.iconMenu(subject), "Font size", "16").doClick() }
    assertEquals((16, java.awt.Font.BOLD), onEdt((other.getFont.getSize, other.getFont.getStyle)))
    // Font size and style must match in the widget's font and in the subject model.
    assertEquals((16, java.awt.Font.BOLD), onEdt((other.getSubject.fontSize, other.getSubject.fontStyle)))
    // Deleting with "Yes" removes the widget and the subject in the view's data.
    withDialog(item(subject.iconMenu(subject), "delete subject").doClick())(press("Yes"))
    assertTrue(subjects(scn).isEmpty && scn.view.subjects.isEmpty)
  }

  /**
   * Checks that removing a selection takes nodes out of the view only, and that a selected edge
   * goes only after confirmation.
   */
  @Test def removeSelectionTakesNodesOutOfTheViewAndConfirmsTheRest(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    onEdt(scn.setSelectedObjects(Set(alice)))
    addByMenu(ucItm, "Login")
    val memo = addMemoByMenu("m")
    onEdt(scn.setSelectedObjects(Set(alice, memo)))
    withDialog(rmvNdItm.doClick())(press("Yes"))
    assertEquals(List("Login"), onEdt(scn.modelNodes.map(_.getName).toList))
    // Alice leaves the view but stays a model, and her link to Login stays.
    assertEquals(1, onEdt(Repository.lmAct.size))
    assertEquals(List(("Act001", "UC001")), links)
    assertTrue(memos(scn).isEmpty)
    // an edge goes only after its confirmation
    onEdt(scn.copyWidget(List(alice)))
    val edge = edges(scn).head
    onEdt(scn.setSelectedObjects(Set(edge)))
    withDialog(rmvNdItm.doClick())(press("No"))
    onEdt(FormAction.runUnDo)
    // Answering "No", then running undo, leaves the edge and the link both in place.
    assertEquals((1, 1), (edges(scn).size, links.size))
    withDialog(rmvNdItm.doClick())(press("Yes"))
    // Confirming with "Yes" removes the edge and the link itself.
    assertTrue(edges(scn).isEmpty && links.isEmpty)
  }
}
