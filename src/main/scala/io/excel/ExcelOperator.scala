/*
 * Loads a workbook with Apache POI, writes typed values into regions located by defined names, and
 * saves it again. getPos and getArea turn a name's reference into a sheet and zero-based row and
 * column. copy2Sheet fills a grid from there, and setNameArea widens the name over what was
 * written. Sheets, rows and cells are created when absent, and '/' is stripped from sheet names
 * first. Excel loads the workbook when constructed, and nothing is saved until output is called.
 */
package io.excel

import java.io.{FileInputStream, FileOutputStream}

import main.Repository.ID
import org.apache.poi.ss.usermodel._
import org.apache.poi.ss.util.{AreaReference, CellReference}

object ExcelOperator {

  /**
   * Sheet 0 is cloned only when no sheet has the cleaned name, so repeated calls return the same
   * sheet.
   */
  def copyTemplateSheet(wb: Workbook, name: String): Sheet = {
    val sheetName = rejectChar(name)
    var sheet = wb.getSheet(sheetName)
    if (sheet == null) {
      sheet = wb.cloneSheet(0)
      wb.setSheetName(wb.getSheetIndex(sheet), sheetName)
    }

    sheet
  }

  def deleteTemplateSheet(wb: Workbook, sheetName: String): Unit = {
    val idx = wb.getSheetIndex(sheetName)
    if (idx > -1) wb.removeSheetAt(idx)
  }

  /**
   * Only '/' is removed, so "A/B" becomes "AB".
   */
  def rejectChar(str: String): String = {
    val restrictedChar: Char = '/'
    str.filter(_ != restrictedChar)
  }

  def setValue(wb: Workbook, sheetName: String, top: Int, left: Int, eval: EVal): Unit = {
    val sht = Option(wb.getSheet(rejectChar(sheetName))).getOrElse(wb.createSheet(rejectChar(sheetName)))
    val row = Option(sht.getRow(top)).getOrElse(sht.createRow(top))
    val cel = Option(row.getCell(left)).getOrElse(row.createCell(left))
    eval match {
      case StrVal(value) => cel.setCellValue(value)
      case LngVal(value) => cel.setCellValue(value)
      case FmlVal(value) => cel.setCellFormula(value)
      // IdVal values are ignored here, and empty strings are written as they are.
      case _ =>
    }
  }
  /**
   * Each inner array fills one row going down from rnum, and its values go rightward from cnum.
   * For example, rnum 2, cnum 1 and a 2x3 grid fill rows 2 to 3 and columns 1 to 3.
   */
  def copy2Sheet(wb: Workbook, sht: String, rnum: Int, cnum: Int, data: Array[Array[EVal]]): Unit = {
    val sheetName = rejectChar(sht)
    var sheet = wb.getSheet(sheetName)
    if (sheet == null) sheet = wb.createSheet(sheetName)
    var rowNum = rnum
    data.foreach(line => {
      var colNum = cnum
      val row = Option(sheet.getRow(rowNum)).getOrElse(sheet.createRow(rowNum))
      line.foreach(eval => {
        // A failing cell is printed and skipped, and colNum still advances so later values keep
        // their columns.
        try {
          val cel = Option(row.getCell(colNum)).getOrElse(row.createCell(colNum))
          if (eval.style.isDefined) cel.setCellStyle(eval.style.get)
          eval match {
            // Empty strings, ids and formulas leave the cell's existing content as it is.
            case StrVal(value) if value.size != 0 => cel.setCellValue(value)
            case LngVal(value) => cel.setCellValue(value)
            case IdVal(value) if value.size != 0 => cel.setCellValue(value)
            case FmlVal(value) if value.size != 0 => cel.setCellFormula(value)
            case _ =>
          }
        } catch {
          case e => println(e.getMessage)
        }
        colNum += 1
      })
      rowNum += 1
    })
  }
  /**
   * With no defined name, the fallback is a sheet named nm at row 2, column 2.
   */
  def getPos(wb: Workbook, nm: String): EPos = {
    val name = wb.getName(nm)
    if (name == null)
      EPos(nm, nm, 2, 2)
    else {
      val ar = new AreaReference(name.getRefersToFormula())
      val cr = ar.getFirstCell
      EPos(nm, name.getSheetName, cr.getRow, cr.getCol)
    }
  }

  def getArea(wb: Workbook, nm: String): EArea = {
    val name = wb.getName(nm)
    if (name == null)
      EArea(nm, 2, 2, 2, 2)
    else {
      val area = new AreaReference(name.getRefersToFormula())
      EArea(area.getFirstCell.getSheetName, area.getFirstCell.getRow, area.getFirstCell.getCol, area.getLastCell.getRow, area.getLastCell.getCol)
    }
  }

  /**
   * r and c are the row and column counts, and a zero in either leaves the name unchanged. isHD
   * adds one row: top 3, r 4 and c 2 cover rows 3 to 7 instead of 3 to 6, and columns left to
   * left+1.
   */
  def setNameArea(wb: Workbook, pos: EPos, r: Int, c: Int, isHD: Boolean = false): Unit = {
    if (c != 0 && r != 0) {
      var name = wb.getName(pos.name)
      if (name == null) {
        name = wb.createName
        name.setNameName(pos.name)
      }
      val cr = new AreaReference(new CellReference(pos.sheetName, pos.top, pos.left, true, true),
        if (isHD)
          new CellReference(pos.sheetName, pos.top + r, pos.left + c - 1, true, true)
        else
          new CellReference(pos.sheetName, pos.top + r - 1, pos.left + c - 1, true, true)
      )

      name.setRefersToFormula(cr.formatAsString())
    }
  }
  /**
   * Only grids of more than three lines are styled. The last line, matched by identity, takes
   * lstStyles and the others take midStyles, in order from the first cell; cells past the end of
   * the styles keep their style.
   */
  def setupStyle(lines: Array[Array[EVal]], midStyles: Iterable[CellStyle], lstStyles: Iterable[CellStyle]) = {
    if (lines.length > 3) {
      val last = lines.last
      lines.foreach(line => {
        val itr = if (line eq last) lstStyles.iterator else midStyles.iterator
        line.withFilter(_ => itr.hasNext).foreach(cel => cel.style = Some(itr.next))
      })
    }
  }
  def getTopLeftCell(wb: Workbook, name: String): Cell = {
    val pos = getPos(wb, name)
    var sheet = wb.getSheet(pos.sheetName)
    if (sheet == null)  sheet = wb.createSheet(pos.sheetName)
    var row = sheet.getRow(pos.top)
    if (row == null) row = sheet.createRow(pos.top)
    var cel = row.getCell(pos.left)
    if (cel == null) cel = row.createCell(pos.left)
    cel
  }

  /**
   * Both bounds are offsets from the first column, so the area spans columns first+left to
   * first+right.
   */
  def newCellArea(ar: AreaReference, left: Int, right: Int): AreaReference = {
    val fcel = ar.getFirstCell
    val lcel = ar.getLastCell
    new AreaReference(new CellReference(fcel.getSheetName, fcel.getRow, fcel.getCol + left, true, true),
      new CellReference(lcel.getSheetName, lcel.getRow, fcel.getCol + right, true, true))
  }

  class Excel(inPath: String, outPath: String) {
    /**
     * The stream is closed even if workbook creation throws.
     */
    val wb: Workbook = {
      val is = new FileInputStream(inPath)

      try WorkbookFactory.create(is) finally is.close()
    }
    def output: Unit = {
      val fileOut = new FileOutputStream(outPath)
      try wb.write(fileOut) finally fileOut.close()
    }
  }

  class EVal(var style: Option[CellStyle])

  case class StrVal(value: String) extends EVal(None)
  case class LngVal(value: Long) extends EVal(None)

  case class IdVal(value: ID) extends EVal(None)

  case class FmlVal(value: String) extends EVal(None)

  /**
   * nextRow moves this instance in place, while plus and copy return new ones.
   */
  case class EPos(name: String = "name", sheetName: String = "sheet_name", var top: Int = 1, var left: Int = 1) {
    def plus(row: Int, column: Int): EPos = EPos(name, sheetName, top + row, left + column)
    def nextRow: EPos = {top = top + 1; this}
    def asString: String = {
      new CellReference(sheetName, top, left, true, true).formatAsString()
    }
    def copy(): EPos = EPos(name, sheetName, top, left)
  }

  case class EArea(sheetName: String, top: Int, left: Int, bottom: Int, right: Int) {
    def getRowCells(wb: Workbook, rel: Int): Seq[Cell] = {
      val sheet = wb.getSheet(this.sheetName)
      if (sheet != null) {
        // rel counts from 1, so rel 1 is the top row; missing cells are created blank.
        val row = sheet.getRow(this.top + rel - 1)
        if (row != null) {
          for (i <- this.left to this.right) yield row.getCell(i, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK)
        } else Seq()
      } else Seq()
    }
    /**
     * These are differences, not counts, so a one-row area has rowCount 0.
     */
    def rowCount = bottom - top
    def columnCount = right -left
  }

}
