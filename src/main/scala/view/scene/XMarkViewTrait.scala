/*
 * Keeps a draggable, grid-snapping marker on a scene and steps it down the scene to hand out
 * placement points. It wraps the marker back inside the client area when it runs past an edge.
 */
package view.scene

import org.netbeans.api.visual.widget.Scene
import org.netbeans.api.visual.widget.Widget
import org.netbeans.api.visual.widget.ImageWidget
import org.netbeans.api.visual.action.ActionFactory
import main.Const._
import main.Resource
import java.awt.Point
import view.element.ModelNode

trait XMarkViewTrait {
  this: Scene =>
  
  val mark = new ImageWidget(this, Resource.posImg) {
    getActions().addAction(ActionFactory.createMoveAction(
        ActionFactory.createSnapToGridMoveStrategy(SnapGridSize, SnapGridSize)
        ,null))
  }
    
  def moveDot = SnapGridSize * 5
  
  def currentPoint = mark.getPreferredLocation
  
  def movePoint(point: Point) {
    mark.setPreferredLocation(new Point(point.getX.toInt, point.getY.toInt))
  }

  /**
   * Returns where the marker stood and moves it 76 down. For example, a marker at (100, 500) in a
   * 550-high area returns (100, 500), and because 576 passes the height, the marker moves to (100,
   * 40).
   */
  def nextPoint = {
    val recentPoint = mark.getPreferredLocation
    val loc = new Point(recentPoint.x, recentPoint.y)
    recentPoint.translate(0, 76)
    // moves the point back into the client area when it runs past its edge
    def over(pnt: Point) = {
      if (pnt.getX < this.getClientArea().getWidth() && pnt.getY < this.getClientArea().getHeight()) pnt
      else {
        val x = if (pnt.getX > this.getClientArea().getWidth()) {
          // Past the right edge the point first drops 40, and y is read after that drop, so a
          // stepped point (900, 200) in an 800-wide area ends at (40, 240).
          pnt.translate(0, 40)
          40
        } else pnt.getX
        val y = if (pnt.getY > this.getClientArea().getHeight()) 40 else pnt.getY
        recentPoint.setLocation(x.toInt, y.toInt)
      }
    }
    over(recentPoint)
    mark.setPreferredLocation(recentPoint)
    loc
  }
  
  def adjustXMark(widget: Widget) = widget match {
    case x: ModelNode => {
      val loc = x.getLocation
      loc.translate(80, -40)
      // The marker goes 80 right and 40 above a model node, clamped so that neither coordinate is
      // negative.
      if (loc.x < 0) loc.x = 0
      if (loc.y < 0) loc.y = 0
      movePoint(loc)
    }
  }

}
