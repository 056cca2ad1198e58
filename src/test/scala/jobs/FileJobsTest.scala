/*
 * Runs the file and settings jobs through the menu: new, save as, open, save with a backup, PNG
 * export, quit, and config.init settings. It also covers renumbering and the data classes' own
 * main programs. A full round trip is judged by content, which reduces a map to values that two
 * loads of the same file should give alike. Dialogs such as confirmations and file choosers are
 * answered inside withDialog.
 */
package jobs

import java.awt.Point
import java.awt.event.WindowEvent
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import javax.swing.JMenuItem

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConversions._

import main.{Config, Const, Main, Repository}
import model._
import support.Gui._
import view.element.{MemoWidget, ModelEdge, ModelNode, SubjectWidget}
import view.form.EntityForm
import view.menu.MenuBarAction._
import view.sub_view.{SatellitePanel, ViewListBox}

class FileJobsTest {
  /**
   * With unsaved work, New offers to save. Cancel keeps the map, and "Yes" leads to a Save As
   * dialog because the map was never saved; cancelling that also keeps the map. "No" discards it
   * and leaves one view, "view1".
   */
  @Test def newMapAsksToSaveFirstThenHasOneViewNamedView1(): Unit = {
    fresh()
    addByMenu(actItm, "Alice")
    withDialog(newItm.doClick())(press("Cancel"))
    assertEquals(1, onEdt(Repository.lmAct.size))
    withDialog(newItm.doClick())(press("Yes"))
    withDialog(())(press("Cancel")) // the Save As of a map never saved
    assertEquals(1, onEdt(Repository.lmAct.size))
    withDialog(newItm.doClick())(press("No"))
    assertEquals(0, onEdt(Repository.lmAct.size))
    assertEquals(Seq("View list", "view1"), tabTitles)
    onEdt(view.sub_view.ViewTabPane.selectTab("view1"))
    // The satellite panel must hold exactly the first scene's component once view1 is selected.
    assertEquals(Seq(onEdt(Main.frm.scenes.head.strtCmp)), onEdt(SatellitePanel.getComponents.toSeq))
  }

  /** Every kind of content of a map, in a form that two loads of the same file give alike. */
  private def content = onEdt {
    // Locations are compared as sets and the other parts as serialized strings, so equal content
    // compares equal. The last part counts each scene's nodes and edges.
    val pkg = Repository.makePackage
    (pkg.views.toList.map(v => (v.name, v.locations.map(l => (l.modelID, l.x, l.y)).toSet,
      v.memos.map(_.serialize.toString), v.subjects.map(_.serialize.toString))),
      pkg.allModels.mapValues(_.toList.map(_.serialize.toString)), pkg.links.toList.map(_.serialize.toString),
      pkg.stereotypes.toList, pkg.edgeStereotypes.toList.map(_.serialize.toString),
      Main.frm.scenes.toList.map(s => (s.name, s.scene.getNodes.size, s.scene.getEdges.size)))
  }

  @Test def saveAsThenOpenGivesTheSameMapBackupAndPngExport(): Unit = {
    val scn = fresh()
    val nodes = List(actItm, reqItm, exsItm, scnItm, ucItm, ioItm, evtItm, evdItm, funItm, dtItm)
      .zipWithIndex.map { case (itm, i) => addByMenu(itm, "model" + i) }
    onEdt {
      // sliding(2) links each node to the next, so the ten nodes get nine links.
      nodes.sliding(2).foreach { case List(a, b) => scn.connectProvider.createConnection(a, b) }
      nodes.head.getModel.setNote("note of\nmodel0")
      scn.setSelectedObjects(Set(nodes(0), nodes(1)))
    }
    // a node stereotype in the first colour slot, a link stereotype in the first link slot
    withDialog(stereotypeMenu.getItem(0).doClick())(typeIn("Core"))
    onEdt(scn.setSelectedObjects(Set(scn.getEdges.head)))
    withDialog(edgeStereotypeMenu.getItem(0).doClick())(typeIn("Flow"))
    addMemoByMenu("a memo")
    onEdt(item(nodes.head.iconMenu(nodes.head), "show note").doClick())
    onEdt(sbjItm.doClick())
    onEdt {
      val subject = scn.getNodes.collectFirst { case s: SubjectWidget => s }.get
      subject.changeAlign(Const.textAlign5)
      subject.getSubject.stroke = Const.dotStroke2
      subject.getSubject.color = java.awt.Color.RED
    }
    withDialog(ViewListBox.addBtn.doClick())(define("second"))
    onEdt { val second = Main.frm.sceneAt("second").get; second.copyWidget(nodes.take(2)); second.validate() }
    val before = content

    // The file is chosen as plan.txt, but the map is written as plan.rdra.
    withDialog(svasItm.doClick())(choose(file("plan.txt")))
    val map = file("plan.rdra")
    assertTrue(map.exists)
    assertFalse(onEdt(Main.frm.getTitle).startsWith("*"))
    onEdt(Main.isDirty = true)
    // Marking the map dirty must put "*" at the start of the title.
    assertTrue(onEdt(Main.frm.getTitle).startsWith("*"))
    withDialog(newItm.doClick())(press("No"))
    withDialog(openItm.doClick())(choose(map))
    assertEquals(before, content)
    // The note memo comes back still tied to its model by modelID, with the note's two lines
    // intact.
    assertEquals(List("note of\nmodel0"), onEdt(Main.frm.sceneAt("view1").get.getNodes.collect {
      case m: MemoWidget if m.getMemo.modelID.isDefined => m.getNote }.toList))

    onEdt(backupAtSave.doClick())
    onEdt(saveItm.doClick())
    onEdt(backupAtSave.doClick())
    val backups = file("plan_bk").listFiles.map(_.getName)
    // Backup is switched on just for this save. It must leave exactly one file in plan_bk, named
    // plan_ plus eight digits, an underscore, six digits and .rdra.
    assertTrue(backups.mkString, backups.length == 1 && backups(0).matches("plan_\\d{8}_\\d{6}\\.rdra"))
    withDialog(svasItm.doClick())(choose(file("other.rdra")))
    onEdt { backupAtSave.doClick(); saveItm.doClick(); backupAtSave.doClick() }
    // After Save As to other.rdra, backups go to other_bk instead.
    assertEquals(1, file("other_bk").listFiles.length)

    onEdt(exportPngItm.doClick())
    for (name <- Seq("view1", "second")) {
      val img = ImageIO.read(file("other_png/" + name + ".png"))
      // Each view is written as its own PNG in other_png, named after the view.
      assertTrue(img.getWidth > 0 && img.getHeight > 0)
    }
  }

  /**
   * Cancel on Quit and on the window's close event must keep the frame displayable and the model
   * data.
   */
  @Test def quitAndWindowCloseAskToSaveAndCancelKeepsTheProgram(): Unit = {
    fresh()
    addByMenu(actItm, "Alice")
    withDialog(quitItm.doClick())(press("Cancel"))
    withDialog(Main.frm.dispatchEvent(new WindowEvent(Main.frm, WindowEvent.WINDOW_CLOSING)))(press("Cancel"))
    assertTrue(onEdt(Main.frm.isDisplayable))
    assertEquals(1, onEdt(Repository.lmAct.size))
  }

  @Test def settingsAreKeptInConfigInit(): Unit = {
    val scn = fresh()
    val alice = addByMenu(actItm, "Alice")
    onEdt(scn.setSelectedObjects(Set(alice)))
    addByMenu(ucItm, "Login")
    onEdt { drawLinkAtNew.doClick(); backupAtSave.doClick(); displayLinkName.doClick() }
    val config = scala.xml.XML.loadFile(file("config.init"))
    // After one click each on the three items, config.init holds false, true and true.
    assertEquals(Seq("false", "true", "true"), Seq("isDrawLink", "isBackup", "isDisplayLinkName").map(t => (config \ t).text))
    // The fields are set to the opposite values first, so loadSetting must read them back from the
    // file.
    onEdt { Config._isDrawLink = true; Config._isBackup = false; Config._isDisplayLinkName = false; Config.loadSetting }
    assertEquals(Seq(false, true, true), Seq(Config.isDrawLink, Config.isBackup, Config.isDisplayLinkName))
    onEdt { Config.isDisplayLinkName = true }
    // Turning link names on shows every edge's name node; clicking the three items again hides
    // them all.
    assertTrue(onEdt(scn.getEdges.collect { case e: ModelEdge => e.linkNameNode.isVisible }.forall(identity)))
    onEdt { drawLinkAtNew.doClick(); backupAtSave.doClick(); displayLinkName.doClick() }
    assertFalse(onEdt(scn.getEdges.collect { case e: ModelEdge => e.linkNameNode.isVisible }.exists(identity)))
  }

  /**
   * Deleting the actor at index 1 leaves Act001 and Act003, and renumbering makes them Act001 and
   * Act002. The link, the note memo and the saved location all follow Act003 to Act002.
   */
  @Test def renumberingNumbersEachTypeFromOneAndLinksLocationsAndMemosFollow(): Unit = {
    val scn = fresh()
    val first = addByMenu(actItm, "first")
    addByMenu(actItm, "second")
    val third = addByMenu(actItm, "third")
    val login = addByMenu(ucItm, "Login")
    onEdt(scn.connectProvider.createConnection(third, login))
    withDialog(Repository.deleteModel(Repository.lmAct.get(1)))(press("Yes"))
    onEdt(Repository.newMemo(third.getModel, new Point(200, 200)))
    assertEquals(List("Act001", "Act003"), onEdt(Repository.lmAct.elements.toList.map(_.id)))
    onEdt(renumber.doClick())
    assertEquals(List("Act001", "Act002"), onEdt(Repository.lmAct.elements.toList.map(_.id)))
    assertEquals(List(("Act002", "UC001")), onEdt(Repository.links.toList.map(_.key)))
    assertEquals(List(Some("Act002")), onEdt(scn.view.memos.toList.map(_.modelID)))
    assertEquals(Set("Act001", "Act002", "UC001"), onEdt(Repository.makePackage.views.head.locations.map(_.modelID).toSet))
  }

  /**
   * Runs the main programs of SModel, SView and SPackage with output captured, then checks that
   * serialize and deserialize give the same data back. After start(), EntityForm's main opens a
   * dialog titled "View Define".
   */
  @Test def checkProgramsReadBackWhatTheyPrint(): Unit = {
    val out = new ByteArrayOutputStream
    Console.withOut(out) {
      SModel.main(Array()); SView.main(Array()); SPackage.main(Array())
    }
    assertTrue(out.toString.contains("<Package"))
    val pkg = SPackage.data(1)
    assertEquals(pkg.serialize.toString, SPackage.deserialize(pkg.serialize).serialize.toString)
    val mdl = SModel.data(main.ModelInfo.ModelType.MAct, 1)
    assertEquals(mdl, SModel.deserialize(mdl.serialize))
    start()
    var title = ""
    withDialog(EntityForm.main(Array()))(dialog => { title = dialog.getTitle; press("Cancel")(dialog) })
    assertEquals("View Define", title)
  }
}
