/*
 * Writers turn an input workbook path into an output file; the companion supplies a fixed template
 * workbook.
 */
package io.excel

import main.Config

/**
 * Excelの外部プログラムでExcel帳票生成時に使用<br/>
 */
trait ExlWriter{
  def export2Excel(inPath:String, outPath:String):Unit
}

object ExlWriter{
  def export2Excel(writer: ExlWriter, outPath: String) = {
    // Plain concatenation, so Config.excelDir must already end with a path separator.
    writer.export2Excel(Config.excelDir+ "tmplt_allmodel.xlsx", outPath)
    this
  }
}
