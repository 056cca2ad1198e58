package io.excel

import ExcelOperator._
import org.apache.poi.ss.usermodel._
import org.apache.poi.ss.util._
import collection.JavaConverters._
import main.Repository
import main.ModelInfo._

object ExlAllModel extends ExlWriter {
  val MDL = "モデル名"
  val LNK = "リンク"
  val PVT = "PIVOT_DATA"
  val models = ModelType.model_types.map{ mtyp =>
      (mtyp, ModelType.modelName(mtyp))
  }
  /**
    *
    * @param id Element ID
    * @return Model Type ID of the element
    */
  def modelType(id:Repository.ID) = Repository.modelByID(id).map{ mdl =>
    // An ID with no model falls back to MAct.
    mdl.modelType
  }.getOrElse(ModelType.MAct)

  /**
    *
    * @param id Element ID
    * @return Model Name of the element
    */
  def modelName(id:Repository.ID):String = ModelType.modelName(modelType(id))

  /**
    * output Model data to Excel.
    * @param inPath   : Excel book path to read style information
    * @param outPath  : Excel book path to write Model data
    *
    */
  def export2Excel(inPath:String, outPath:String) = {
    val excl = new Excel(inPath, outPath)

    modelWrite(excl.wb)
    linkWrite(excl.wb)
    modelNameWrite(excl.wb)

    excl.output
  }
  private def mdlName(epos:EPos) =
    // Column 2 of the "モデル名" area is the model name written by modelNameWrite.
    s"""VLOOKUP(${epos.nextRow.asString},モデル名,2,FALSE)"""
  private def elmName(wb:Workbook, epos:EPos, mdlName:String) =
    // Column 3 of a model's named area is the element name, following the ID, stereotype, name,
    // note order of the model rows; column 4 is the note.
    s"""VLOOKUP(${epos.nextRow.asString},$mdlName,3,FALSE)"""
  private def elmNote(wb:Workbook, epos:EPos, mdlName:String) =
    s"""VLOOKUP(${epos.nextRow.asString},$mdlName,4,FALSE)"""
  private def elmArea(wb:Workbook, mdlName:String) =
    (new AreaReference(wb.getName(mdlName).getRefersToFormula))

  /**
    * Model information to Excel
    * @param wb   : input Excel work book
    */
  def modelWrite(wb:Workbook) = {
    var rows = 0
    def elms2lines(mdlTyp:Int, pos:EPos):Array[Array[EVal]] = Repository.modelMaps(mdlTyp).elements.asScala.map{ mdl =>
      // Rows are counted as a side effect of the mapping, so rows must be reset before each model
      // and read only after elms2lines runs.
      rows += 1
      Array[EVal](
        IdVal(mdl.id),
        StrVal(mdl.stereotype),
        StrVal(mdl.name),
        StrVal(mdl.note)
      )
    }.toArray

    for (mdl <- models) {
      rows = 0
      val pos = getPos(wb, mdl._2)
      val fpos = pos.copy
      val lines = elms2lines(mdl._1, pos.plus(-1,0))
      setupStyle(lines,
        getArea(wb, mdl._2).getRowCells(wb, 2).map{_.getCellStyle},
        getArea(wb, mdl._2).getRowCells(wb, 3).map{_.getCellStyle}
      )
      copy2Sheet(wb, fpos.sheetName, fpos.top, fpos.left, lines)
      setNameArea(wb, fpos, rows, 4)
    }
  }

  /**
    * Link information to Excel
    * @param wb   : Excel work book
    */
  def linkWrite(wb:Workbook) = {
    val pos = getPos(wb, LNK)
    // Columns 0, 2, 7 and 9 of each link row hold the from-type, from-ID, to-type and to-ID; the
    // formulas read their lookup keys from these cells.
    val lmdlIdPos = pos.plus(-1, 0)
    val lelmIdPos = pos.plus(-1, 2)
    val rmdlIdPos = pos.plus(-1, 7)
    val relmIdPos = pos.plus(-1, 9)
    // This is a def, so Repository.links is re-read and mapped at each use below.
    def extendLinks = Repository.links.map{lnk => ExtendLink(lnk,
      Extend(modelType(lnk.fromID), modelName(lnk.fromID)),
      Extend(modelType(lnk.toID), modelName(lnk.toID))
    )}
    def link2line(extlnk:ExtendLink):Array[EVal] = Array(
      LngVal(modelType(extlnk.lnk.fromID)), FmlVal(mdlName(lmdlIdPos)), IdVal(extlnk.lnk.fromID), FmlVal(elmName(wb, lelmIdPos, modelName(extlnk.lnk.fromID))), StrVal(extlnk.lnk.stereotype), StrVal(extlnk.lnk.name), StrVal(extlnk.lnk.note),
      LngVal(modelType(extlnk.lnk.toID)), FmlVal(mdlName(rmdlIdPos)), IdVal(extlnk.lnk.toID), FmlVal(elmName(wb, relmIdPos, modelName(extlnk.lnk.toID)))
    )
    val lines = extendLinks.map(link2line).toArray
    setupStyle(lines,
      getArea(wb, LNK).getRowCells(wb, 2).map{_.getCellStyle},
      getArea(wb, LNK).getRowCells(wb, 3).map{_.getCellStyle}
    )
    copy2Sheet(wb, pos.sheetName, pos.top, pos.left, lines)
    // Matches the 11 cells built per link.
    val cols = 11
    setNameArea(wb, pos, extendLinks.size, cols)
    // PIVOT_DATA is resized to the same rows and columns as the link data.
    setNameArea(wb, getPos(wb, PVT), extendLinks.size, cols, true)
  }
  case class ExtendLink(lnk:model.Link, left:Extend, right:Extend)
  case class Extend(mdlTyp:Int, mdlName:String)

  /**
    * Model name data to Excel
    * @param wb   : Excel work book
    */
  def modelNameWrite(wb:Workbook) = {
    val mdls = models.map{ mdl =>
      Array[EVal](LngVal(mdl._1), StrVal(mdl._2))
    }.toArray
    val pos = getPos(wb, MDL)
    setupStyle(mdls,
      getArea(wb, MDL).getRowCells(wb, 2).map{_.getCellStyle},
      getArea(wb, MDL).getRowCells(wb, 3).map{_.getCellStyle}
    )
    copy2Sheet(wb, pos.sheetName, pos.top, pos.left, mdls)
    setNameArea(wb, pos, models.size, 2)
  }
}
