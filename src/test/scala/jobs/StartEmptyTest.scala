package jobs

import org.junit.Assert._
import org.junit.Test

import main.{Const, Main}
import support.Gui._

class StartEmptyTest {
  /** Only a single argument naming an existing file is loaded. */
  @Test def startsEmptyWhenTheFileIsMissing(): Unit = {
    start(file("missing.rdra").getPath)
    assertEquals(Const.SystemName, onEdt(Main.frm.getTitle))
    assertEquals(Seq("View list"), tabTitles)
    assertTrue(onEdt(Main.frm.scenes.isEmpty))
  }
}
