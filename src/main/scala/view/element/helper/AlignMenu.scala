/*
 * Builds menu entries that line up the other selected widgets of the same class as a base widget
 * against one of its edges. alignMenu pairs each edge with doAlign. doAlign runs only when a
 * current scene exists. It saves the old locations, moves the widgets through the scene, marks the
 * document dirty and returns an UnDoAlign that can put them back.
 */
package view.element.helper

import java.awt.Point
import java.awt.event.ActionEvent
import view.FormAction.UnDoData
import scala.collection.JavaConverters._
import org.netbeans.api.visual.widget.Widget
import main.Main
import view.scene.ModelScene

object AlignMenu {
  class Align()
  object TOP    extends Align
  object LEFT   extends Align
  object BOTTOM extends Align
  object RIGHT  extends Align

  /**
   * Each entry holds an always-enabled predicate, a label and an action that returns undo data for
   * that edge.
   */
  def alignMenu(widget: Widget): List[(() => Boolean, String, ActionEvent => Option[UnDoAlign])] = List(
    (() => true, "Top"   , (_) => doAlign(widget, TOP)),
    (() => true, "Left"  , (_) => doAlign(widget, LEFT)),
    (() => true, "Bottom", (_) => doAlign(widget, BOTTOM)),
    (() => true, "Right" , (_) => doAlign(widget, RIGHT))
  )

  class UnDoAlign(tgtSelects: Seq[(Widget, Point)]) extends UnDoData {
    def name = "undo align"
    /**
     * Each widget gets a fresh copy of its saved point, then is revalidated so the move is laid
     * out.
     */
    def undo = for ((wdgt, point) <- tgtSelects) {
      wdgt.getScene.asInstanceOf[ModelScene].setWidgetLocation(wdgt, new Point(point))
      wdgt.revalidate
    }
  }

  /**
   * Yields None when there is no current scene, so nothing moves and no undo is recorded.
   */
  def doAlign(widget: Widget, align: Align): Option[UnDoAlign] = Main.frm.currentScene map {scn =>
    // Position of wdgt aligned against the base widget
    def adjustPoint(wdgt: Widget): Point = {
      val bsPos = widget.getPreferredLocation
      val pos = wdgt.getPreferredLocation

      align match {
        case TOP    => new Point(pos  .x, bsPos.y)
        case LEFT   => new Point(bsPos.x, pos  .y)
        // Bottom edges meet: a base at y=100 with height 60 puts a widget of height 40 at y=120.
        case BOTTOM => new Point(pos  .x, bsPos.y + widget.getBounds.height - wdgt.getBounds.height)
        case RIGHT  => new Point(bsPos.x + widget.getBounds.width - wdgt.getBounds.width, pos.y)
      }
    }

    // Other selected widgets of the same kind as the base widget
    val selects = scn.getSelectedObjects.asScala
    .filter(obj => widget.getClass == obj.getClass)
    .filter(_ != widget)
    .map(_.asInstanceOf[Widget])

    // Locations are copied before any move, so undo sees the original positions.
    val undoList = selects map {wdgt => (wdgt, new Point(wdgt.getPreferredLocation))} toSeq 

    selects.foreach {wdgt =>
      scn.setWidgetLocation(wdgt, adjustPoint(wdgt))
    }

    Main.isDirty = true
    new UnDoAlign(undoList)
  }
}
