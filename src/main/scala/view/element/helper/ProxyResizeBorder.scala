/*
 * Wraps a NetBeans resize border, borrowing its insets and opacity, but paints its own outline in
 * the model's colour. A selected memo or subject widget gets a dashed inner rectangle plus a
 * filled bottom-right square. Any other case draws a plain outline only when isNormalDraw is set.
 * The companion converts an instance to the wrapped border implicitly and supplies a resize
 * strategy that snaps sizes to a grid.
 */
package view.element.helper

import java.awt.{Graphics2D, Rectangle, BasicStroke, Color, Insets}
import java.awt.geom.Rectangle2D
import org.netbeans.api.visual.border.{Border, BorderFactory}
import org.netbeans.api.visual.widget.Widget
import org.netbeans.api.visual.action.{ResizeProvider, ResizeStrategy}
import main.Const
import view.element.{MemoWidget, SubjectWidget}

object ProxyResizeBorder {
  implicit def toBorder(proxy: ProxyResizeBorder): Border = proxy.border

  def resizeStrategy = new ResizeStrategy {
    override def boundsSuggested(
      widget: Widget,
      originalBounds: Rectangle,
      suggestedBounds: Rectangle,
      controlPoint: ResizeProvider.ControlPoint
    ): Rectangle = {
      // Integer division rounds the size down to a grid multiple; with a grid of 10, 57 becomes
      // 50. Position is kept as suggested.
      val w = ((suggestedBounds.width / Const.SnapGridSize) * Const.SnapGridSize)
      val h = ((suggestedBounds.height / Const.SnapGridSize) * Const.SnapGridSize)
      new Rectangle(suggestedBounds.x, suggestedBounds.y, w, h)
    }
  }
}

class ProxyResizeBorder(wdgt: Widget, thickness: Int, isNormalDraw: Boolean) extends Border {
  /**
   * The colour is read once here, while paint reads it again on every call.
   */
  private val border = BorderFactory.createResizeBorder(thickness, getModelColor, false)
  /**
   * Dashes of 6 pixels drawn and 3 skipped, one pixel wide.
   */
  private val STROKE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 5.0f, Array(6.0f, 3.0f), 0.0f)

  override def getInsets(): Insets = border.getInsets

  override def isOpaque(): Boolean = border.isOpaque

  /**
   * Memo and subject widgets use their model's colour; any other widget is black.
   */
  def getModelColor: Color = 
    wdgt match {
      case widget: MemoWidget    => widget.getMemo.color 
      case widget: SubjectWidget => widget.getSubject.color
      case _ => Color.BLACK
    }

  def paint(gr: Graphics2D, bounds: Rectangle): Unit = {
    def isSelected = wdgt match {
      case widget: MemoWidget    => widget.isSelected
      case widget: SubjectWidget => widget.isSelected
      case _ => false
    }

    gr.setColor(getModelColor)
    if (isSelected) {
      val stroke = gr.getStroke
      gr.setStroke(STROKE)
      // The outline is inset by thickness on each side; the 0.5 and 1.0 keep the one-pixel line
      // inside those bounds.
      gr.draw(new Rectangle2D.Double(
        bounds.x + thickness + 0.5,
        bounds.y + thickness + 0.5,
        bounds.width - thickness - thickness - 1.0,
        bounds.height - thickness - thickness - 1.0)
      )
      // The old stroke is restored so the fill and later painting are not dashed.
      gr.setStroke(stroke)
      gr.fillRect(bounds.x + bounds.width - thickness,
        bounds.y + bounds.height - thickness,
        thickness, thickness)
    }
    else if (isNormalDraw) gr.draw (new Rectangle2D.Double(
      bounds.x + thickness + 0.5,
      bounds.y + thickness + 0.5,
      bounds.width - thickness - thickness - 1.0,
      bounds.height - thickness - thickness - 1.0)
    )
  }
}
