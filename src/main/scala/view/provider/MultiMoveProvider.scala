/*
 * Moves every selected node by the same offset during a drag and records where each one started,
 * so the whole drag can be undone. movementStarted fills the start positions. getOriginalLocation
 * sets the reference point. Each setNewLocation shifts all recorded widgets. movementFinished
 * turns the start positions into an undo entry and clears them for the next drag.
 */
package view.provider

import java.awt._

import org.netbeans.api.visual.action._
import org.netbeans.api.visual.graph._
import org.netbeans.api.visual.widget._

import scala.collection.JavaConversions._

import view._
import view.element._
import view.scene._

class MultiMoveProvider[A, B](scene: GraphScene[A, B]) extends MoveProvider {
  /**
   * Maps each moving widget to its preferred location at drag start; filled by movementStarted and
   * cleared by movementFinished.
   */
  protected var originals = new java.util.HashMap[Widget, Point]()
  private var original: Option[Point] = None

  /**
   * Holds copies of the start positions, so clearing or changing originals later doesn't alter
   * what undo restores.
   */
  class UnDoDrag(selects: Seq[(Widget, Point)], scene: Scene) extends FormAction.UnDoData {
    def name = "undo drag"

    def undo: Unit = {
      for ((wdgt, pt) <- selects) {
        scene.asInstanceOf[ModelScene].setWidgetLocation(wdgt, pt)
      }
      scene.validate()
    }
  }

  def movementStarted(widget: Widget): Unit = {
    val obj = scene.findObject(widget)
    // Dragging a node carries every selected node with it; dragging a non-node moves only that
    // widget.
    if (scene.isNode(obj)) {
      for (o <- scene.getSelectedObjects if scene.isNode(o)) {
        val w = scene.findWidget(o)
        if (w != null) {
          originals.put(w, w.getPreferredLocation)
        }
      }
    } else {
      originals.put(widget, widget.getPreferredLocation())
    }

    if (widget.isInstanceOf[ModelNode]) {
      scene match {
        // Recording the X mark makes it travel with a dragged model node.
        case xm: XMarkViewTrait => originals.put(xm.mark, xm.mark.getPreferredLocation)
        case _ =>
      }
    }
  }

  def movementFinished(widget: Widget): Unit = {
    FormAction.setUndoModel(Some(new UnDoDrag({
      for (tpl <- originals.entrySet) yield (tpl.getKey, new Point(tpl.getValue))
    }.toSeq, scene)))

    originals.clear()
    original = None
  }

  def getOriginalLocation(widget: Widget): Point = {
    // Stores the widget's current location as the drag reference that setNewLocation subtracts
    // from the pointer position.
    original = Some(widget.getLocation)
    original.getOrElse({
      new Point(10, 10) //適当に初期化
    })
  }

  def getOriginal: Point = original.getOrElse(new Point(10, 10))

  /**
   * All widgets get the same offset. With reference (100,50) and pointer (130,40), dx is 30 and dy
   * is -10, so a node that started at (200,200) goes to (230,190).
   */
  def setNewLocation(widget: Widget, location: Point): Unit = {
    val dx = location.x - getOriginal.x
    val dy = location.y - getOriginal.y

    originals.entrySet().foreach(entry => {
      val loc = new Point(entry.getValue.getX.toInt + dx, entry.getValue.getY.toInt + dy)
      widget.getScene.asInstanceOf[ModelScene].setWidgetLocation(entry.getKey, loc)
    })
    main.Main.isDirty = true
  }
}
