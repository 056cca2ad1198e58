package jobs

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConversions._

import main.ModelInfo
import support.Gui._
import view.menu.MenuBarAction
import view.sub_view.ModelListPanel

class ViewJobsTest {
  @Test def selectionFollowsBetweenListAndView(): Unit = {
    val scn = fresh()
    val alice = addByMenu(MenuBarAction.actItm, "Alice")
    val bob = addByMenu(MenuBarAction.actItm, "Bob")
    onEdt(scn.setSelectedObjects(Set(alice)))
    flush()
    assertEquals(List("Alice"), onEdt(ModelInfo.act.list.getSelectedValuesList.toList.map(_.name)))
    onEdt(ModelInfo.act.list.setSelectedIndex(1))
    flush()
    assertEquals(Set(bob), onEdt(scn.getSelectedObjects.toSet))
  }
}
