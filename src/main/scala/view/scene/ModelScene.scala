/*
 * Base graph scene where both nodes and edges are plain widgets, built on four stacked layers with
 * zoom, wheel panning, rubber-band selection and a popup menu that the subclass supplies. Helpers
 * pick the model nodes out of all nodes or out of the selection. Multi-object selections drop
 * connections, widget moves are clamped and flagged, and a snap grid is painted behind everything.
 */
package view.scene

import org.netbeans.api.visual.graph.GraphScene
import org.netbeans.api.visual.widget.{LayerWidget, Widget}
import org.netbeans.api.visual.action.ActionFactory
import org.netbeans.api.visual.action.PopupMenuProvider
import main.Const._
import main.Main
import java.awt.{Point, Color}
import view.element.{MemoWidget, ModelNode, SubjectWidget}
import javax.swing.JPopupMenu
import org.netbeans.api.visual.widget.ConnectionWidget

abstract class ModelScene extends GraphScene[Widget, Widget] {
  val mainLayer = new LayerWidget(this)
  val backgroundLayer = new LayerWidget(this)
  val connectionLayer = new LayerWidget(this)
  val interactionLayer = new LayerWidget(this)
  
  // Layers paint in the order they are added, so the background sits under nodes and connections,
  // and interaction widgets sit on top.
  addChild(backgroundLayer)
  addChild(mainLayer)
  addChild(connectionLayer)
  addChild(interactionLayer)
  
  def contextMenu(loc: Point): JPopupMenu
  def adjustXMark(widget: Widget)
  
  getActions.addAction(ActionFactory.createZoomAction)
  getActions.addAction(ActionFactory.createWheelPanAction)
  // The rubber-band rectangle is drawn on the background layer, beneath the nodes it selects.
  getActions.addAction(ActionFactory.createRectangularSelectAction(this, backgroundLayer))
  getActions.addAction(ActionFactory.createPopupMenuAction(new PopupMenuProvider() {
    def getPopupMenu(widget:Widget, loc:Point) = contextMenu(loc)
  }))
  
  def models = {
    import scala.collection.JavaConversions.collectionAsScalaIterable
    // Nodes that are not ModelNode instances are skipped, and each remaining node yields its
    // model.
    getNodes.filter(_.isInstanceOf[ModelNode]).map(_.asInstanceOf[ModelNode].getModel)
  }
  
  def modelNodes = {
    import scala.collection.JavaConversions.collectionAsScalaIterable
    getNodes.filter(_.isInstanceOf[ModelNode]).map(_.asInstanceOf[ModelNode])
  }
  
  def selectedNodes:Seq[ModelNode] = {
    import scala.collection.JavaConversions.asScalaIterator
    getSelectedObjects.iterator.filter(_.isInstanceOf[ModelNode]).map(_.asInstanceOf[ModelNode]).toSeq
  }
  
  /**
   * Returns the first ModelNode found while iterating the selection set, or None if no ModelNode
   * is selected. When several are selected, which one comes back follows the set's iteration
   * order.
   */
  def selectedNode = {
    import scala.collection.JavaConversions.asScalaIterator
    val objs = getSelectedObjects.iterator.filter(_.isInstanceOf[ModelNode])
    if (objs.hasNext) {
      Some(objs.next.asInstanceOf[ModelNode])
    } else None
  }
  
  override def userSelectionSuggested(suggestedSelectedObjects: java.util.Set[_], invertSelection: Boolean) {
    // When two or more objects are suggested, as from a rectangle drag, connection widgets are
    // filtered out. A single suggested object, connection or not, passes through unchanged.
    if (suggestedSelectedObjects.size > 1) {
      import scala.collection.JavaConversions._
      val models = suggestedSelectedObjects.filter(!_.isInstanceOf[ConnectionWidget])
      super.userSelectionSuggested(models, invertSelection);
    } else super.userSelectionSuggested(suggestedSelectedObjects, invertSelection)
  }
  
  /**
   * Negative coordinates are clamped to 0 and fractions truncated, e.g. (-12.5, 30.7) becomes (0,
   * 30). Every placement also marks the document dirty, and a memo or subject keeps its new place
   * in its bounds, which are saved.
   */
  def setWidgetLocation(widget: Widget, loc: Point) {
    val x = if (loc.getX > 0) loc.getX.toInt else 0
    val y = if (loc.getY > 0) loc.getY.toInt else 0
    val point = new Point(x, y)
    widget.setPreferredLocation(point)
    widget match {
      case memo: MemoWidget => memo.notifyMoved(memo, point)
      case subject: SubjectWidget => subject.notifyMoved(subject, point)
      case _ =>
    }
    Main.isDirty = true
  }

  override def paintBackground() {
    super.paintBackground();
    val gpc = getGraphics();
    gpc.setColor(Color.CYAN);
    val bounds = getBounds();

    // Lines run every SnapGridSize pixels from the bounds' x and y origin up to its width and
    // height values.
    for (x <- bounds.getX.toInt to bounds.width by SnapGridSize) {
      gpc.drawLine(x, bounds.getY.toInt, x, bounds.height)
    }
    for (y <- bounds.getY.toInt to bounds.height by SnapGridSize) {
      gpc.drawLine(bounds.getX.toInt, y, bounds.width, y)
    }
  }
}
