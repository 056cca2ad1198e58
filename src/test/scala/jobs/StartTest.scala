/*
 * Builds a package with one view, an actor, a use case, a link between them and a memo, saves it
 * as UTF-8 XML in the temporary folder, then starts the program with that path. The test checks
 * the frame title, the tabs, the actor list and the scene's nodes, edges and memo.
 */
package jobs

import java.awt.Color

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConversions._
import scala.collection.mutable.ArrayBuffer

import main.{Main, Repository}
import main.ModelInfo.ModelType._
import model._
import support.Gui._
import view.element.{MemoWidget, ModelEdge}

class StartTest {
  @Test def startsWithTheMapFileNamedOnTheCommandLine(): Unit = {
    val view = View("main", "", "", Array(Location("Act001", 32, 32), Location("UC001", 32, 128)), "1",
      ArrayBuffer(Memo("hello")))
    val pkg = SPackage.newPackage.copy(views = Array(view),
      mAct = Array(Model("Act001", MAct, "Alice", "", "")), mUC = Array(Model("UC001", MUC, "Login", "", "")),
      links = Array(Link("Act001", "UC001", Color.BLACK, "uses", "", "")))
    val map = file("start.rdra")
    scala.xml.XML.save(map.getPath, pkg.serialize, "UTF-8")

    // start passes the path to Main.main only when no frame exists yet in this JVM, so the file
    // must be saved before this call.
    start(map.getPath)
    assertTrue(onEdt(Main.frm.getTitle).endsWith("[start.rdra]"))
    assertEquals(Seq("View list", "main"), tabTitles)
    assertEquals(Seq("Alice"), onEdt(Repository.lmAct.elements.toList.map(_.name)))
    val scn = onEdt(Main.frm.sceneAt("main").get)
    assertEquals(Set("Alice", "Login"), onEdt(scn.modelNodes.map(_.getName).toSet))
    assertEquals(1, onEdt(scn.getEdges.count(_.isInstanceOf[ModelEdge])))
    assertEquals(Seq("hello"), onEdt(scn.getNodes.collect { case m: MemoWidget => m.getNote }.toSeq))
  }
}
