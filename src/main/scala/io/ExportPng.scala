package io

import java.io._
import java.awt.image._
import javax.imageio._
import org.apache.commons.io.FilenameUtils

import main._
import view.scene._

/**
 * Png export logic.
 */
object ExportPng {

  /**
   * 選択ファイルに対応したpng出力ディレクトリ
   */
  def pngDirStr = {
    Main.filePath.map(file => {
      val fname = FilenameUtils.getBaseName(file.getAbsolutePath) + "_png"
      FilenameUtils.getFullPathNoEndSeparator(file.getAbsolutePath) + File.separator + fname
    }).getOrElse(Config.startDirStr) + File.separator
  }

  /**
   * Get Scene as Image(BufferdImage).
   */
  def pngImageBuf(scene: MainScene): BufferedImage = {
    // A zero width or height makes the BufferedImage constructor throw. The catch in exportViews
    // reports it.
    val dim = scene.getBounds.getSize
    // The alpha channel keeps unpainted areas transparent in the PNG.
    val bi = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_4BYTE_ABGR)
    val graphics = bi.createGraphics
    scene.paint(graphics)
    graphics.dispose
    bi
  }

  /**
   * Export All Views.
   */
  def exportViews = {
    Main.frm.scenes.foreach(scn => {
      val dir = new File(pngDirStr)
      // pngDirStr already ends with a separator. Scenes sharing a name overwrite each other's
      // file.
      val file = new File(pngDirStr + scn.name + ".png")
      if (!dir.exists) dir.mkdirs
      if (file.exists) file.delete
      try {
        ImageIO.write(pngImageBuf(scn.scene), "png", file)
      } catch {
        // A failure is only printed, so the remaining scenes are still exported.
        case e: Exception => {
          println("export png:" + file + " / " + e.getMessage)
        }
      }
    })
  }

}
