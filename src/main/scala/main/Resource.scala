/*
 * Maps model type codes to icon file names and loads images from the image/ resource folder
 * through ImageUtilities, either on demand through the two lookup methods or once as fields when
 * the object initializes. A code missing from a map makes a lookup throw.
 */
package main

import org.openide.util.ImageUtilities
import java.awt.image.BufferedImage
import java.awt.Image
import ModelInfo.ModelType._

object Resource {
  /**
   * A def, so a new map is built on each call; keys are the type codes imported from
   * ModelInfo.ModelType.
   */
  def icons = Map(
    MAct -> "actor.png",
    MReq -> "req.png",
    MScn -> "sceen.png",
    MExS -> "exsys.png",
    MUC -> "uc.png",
    MIO -> "io.png",
    MEvt -> "event.png",
    MEvD -> "evtdt.png",
    MFun -> "fun.png",
    MDT -> "data.png",
    MStt -> "state.png")

  /**
   * Panel variants for the same type codes; each name differs from its icons entry only by an Icn
   * suffix.
   */
  def iconPnls = Map(
    MAct -> "actorIcn.png",
    MReq -> "reqIcn.png",
    MScn -> "sceenIcn.png",
    MExS -> "exsysIcn.png",
    MUC -> "ucIcn.png",
    MIO -> "ioIcn.png",
    MEvt -> "eventIcn.png",
    MEvD -> "evtdtIcn.png",
    MFun -> "funIcn.png",
    MDT -> "dataIcn.png",
    MStt -> "stateIcn.png")

  // falls back to a blank 20x20 image when the resource is missing
  def iconImg(typ: Int) = {
    val img = ImageUtilities.loadImage("image/" + icons(typ))
    if (img != null) img
    else {
      // Logs the missing name to stdout so a blank placeholder can be traced to its file.
      println("Image:null/" + icons(typ))
      new BufferedImage(20, 20, BufferedImage.TYPE_3BYTE_BGR)
    }
  }

  def iconPnlImg(typ: Int) = {
    val img = ImageUtilities.loadImage("image/" + iconPnls(typ))
    if (img != null) img
    else {
      println("Image:null/" + iconPnls(typ))
      new BufferedImage(20, 20, BufferedImage.TYPE_3BYTE_BGR)
    }
  }

  val images = icons.mapValues {
    v => ImageUtilities.loadImage("image/" + v)
  }
  val arrowImg = ImageUtilities.loadImage("image/arrow.png")
  val downImg = ImageUtilities.loadImage("image/down.png")
  val upImg = ImageUtilities.loadImage("image/up.png")
  val deleteImg = ImageUtilities.loadImage("image/delete.png")
  val posImg = ImageUtilities.loadImage("image/pos.png")
  val viewImg = ImageUtilities.loadImage("image/view.png")
  val closeImg = ImageUtilities.loadImage("image/close.png")
  val worldmapImg = ImageUtilities.loadImage("image/worldmap.jpg")
  val earthImg = ImageUtilities.loadImage("image/earth.jpg")
  val editImg = ImageUtilities.loadImage("image/edit.png")
  val formImg=ImageUtilities.loadImage("image/form.png")
  val dialogImg=ImageUtilities.loadImage("image/dialog.png")
  //STEREOTYPE
  val stereotypeImg=ImageUtilities.loadImage("image/stereotype.png")
}
