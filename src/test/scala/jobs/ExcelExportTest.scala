/*
 * Builds a small map, exports it with ExlWriter in the ExlAllModel layout, then reads the written
 * file back with Apache POI. Named ranges are compared cell by cell against the models, the note,
 * the link and the type names.
 */
package jobs

import java.io.{File, FileInputStream}
import java.nio.file.Files

import org.apache.poi.ss.usermodel.{Workbook, WorkbookFactory}
import org.apache.poi.ss.util.AreaReference
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConversions._

import io.excel.{ExlAllModel, ExlWriter}
import support.Gui._
import view.menu.MenuBarAction

class ExcelExportTest {
  /**
   * Resolves a workbook name to its area and returns the area's cells as text, one Seq per row.
   * The formula evaluator lets formula cells compare as their shown values.
   */
  private def rows(wb: Workbook, name: String): Seq[Seq[String]] = {
    val area = new AreaReference(wb.getName(name).getRefersToFormula)
    val sheet = wb.getSheet(area.getFirstCell.getSheetName)
    val fmt = new org.apache.poi.ss.usermodel.DataFormatter
    val eval = wb.getCreationHelper.createFormulaEvaluator
    (area.getFirstCell.getRow to area.getLastCell.getRow).map { r =>
      (area.getFirstCell.getCol to area.getLastCell.getCol).map(c => fmt.formatCellValue(sheet.getRow(r).getCell(c), eval))
    }
  }

  @Test def exportWritesModelsLinksAndTypeNamesFromTheTemplate(): Unit = {
    val scn = fresh()
    val alice = addByMenu(MenuBarAction.actItm, "Alice")
    addByMenu(MenuBarAction.actItm, "Bob")
    onEdt(scn.setSelectedObjects(Set(alice)))
    addByMenu(MenuBarAction.ucItm, "Login")
    onEdt(alice.getModel.setNote("first user"))

    // The export runs with the template copied under tmp, at the same relative path it has in the
    // project.
    val template = new File(tmp, "template/tmplt_allmodel.xlsx")
    template.getParentFile.mkdirs
    Files.copy(new File("template/tmplt_allmodel.xlsx").toPath, template.toPath)
    val out = file("export.xlsx")
    onEdt(ExlWriter.export2Excel(ExlAllModel, out.getPath))

    val wb = WorkbookFactory.create(new FileInputStream(out))
    assertEquals(Seq(Seq("Act001", "", "Alice", "first user"), Seq("Act002", "", "Bob", "")), rows(wb, "アクター"))
    assertEquals(Seq(Seq("UC001", "", "Login", "")), rows(wb, "ユースケース"))
    assertEquals(10, rows(wb, "モデル名").size)
    // The model-name range has ten rows; its fifth row, index 4, is checked here.
    assertEquals(Seq("31", "ユースケース"), rows(wb, "モデル名")(4))
    assertEquals(Seq(Seq("11", "アクター", "Act001", "Alice", "", "", "", "31", "ユースケース", "UC001", "Login")),
      rows(wb, "リンク"))
    assertEquals(2, rows(wb, "PIVOT_DATA").size)
  }
}
