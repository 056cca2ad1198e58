package view.element

import main.Const
import view.scene.ModelScene
import org.netbeans.api.visual.widget._
import java.awt.font._
import java.awt.Rectangle
import java.awt.Graphics2D
import java.text.AttributedString

import org.netbeans.modules.visual.util.GeomUtil.roundRectangle

/** Многострочная интерпретация LabelWidget */
class MultilineLabelWidget(scene: ModelScene, width: Int) extends LabelWidget(scene) {

	/**
	 * The constructor's setLineWidth call overwrites this default straight away.
	 */
	var lineWidth = 300
	setLineWidth(width)

	def setLineWidth(width: Int): this.type = {
		// The wrap width is 16 px narrower than requested, so width 100 gives 84.
		lineWidth = width - 16
		this
	}

	override protected def calculateClientArea():Rectangle = {
		val g2d = this.getGraphics
		// Without a graphics context or text, LabelWidget's own sizing is used.
		if (this.getLabel == null || g2d == null || this.getLabel.length == 0) {
			return super.calculateClientArea
		}

		val measurer:LineBreakMeasurer = createMeasurer(this.getLabel, g2d)
		val textLayout = measurer.nextLayout(lineWidth)
		// Height is the first line's ascent times the line count, plus 6 px padding; an ascent of
		// 12 over 3 lines gives 42. Lines are counted as drawText draws them: the text is split on
		// line separators, an empty piece is one line and each other piece is wrapped to lineWidth.
		var height = textLayout.getAscent.toInt
		var cnt = 0
		var maxWidth:Int = 0
		this.getLabel.split(Const.LINE_CODE_In_Java).foreach {text =>
			if (text.length == 0) cnt += 1
			else {
				val lines = createMeasurer(text, g2d)
				while (lines.getPosition < text.length) {
					cnt += 1
					maxWidth = maxWidth.max(lines.nextLayout(lineWidth).getBounds.getWidth.toInt)
				}
			}
		}
		val rect = new Rectangle(0, 0, maxWidth + 6, height*cnt + 6)
		roundRectangle(rect)
	}

	override protected def paintWidget(): Unit = {
		if (this.getLabel == null) {
			// нам нечего рисовать
			return
		}
		val g2d = getGraphics
		g2d.setFont(getFont)
		g2d.translate(0, 0)
		g2d.setColor(getForeground)
		drawText(this.getLabel, g2d, getBounds.x + getBorder.getInsets.right, getBounds.y + getBorder.getInsets.bottom)
	}

	private def drawText(txt:String, g2d:Graphics2D, xi:Int, yi:Int):Unit = {
		var y = yi
		// разбиение по переводам строки, потом каждая строка переносится автоматом по ширине
		var thight = 16
		// Text is split on line separators first, then each piece is wrapped to lineWidth.
		txt.split(Const.LINE_CODE_In_Java).foreach {text =>
			if (text.length > 0){
				val measurer: LineBreakMeasurer = createMeasurer(text, g2d)
				while (measurer.getPosition < text.length) {
					val textLayout = measurer.nextLayout(lineWidth)
					thight = textLayout.getAscent.toInt
					y += thight
					textLayout.draw(g2d, xi, y)
				}
			}else if(text.length == 0){
				// An empty piece advances y by the last measured ascent, or by 16 before any line
				// is measured.
				y += thight
			}
		}
	}

	private def createMeasurer(text: String, g2d: Graphics2D) = {
		val attributedString = new AttributedString(text)
		attributedString.addAttribute(TextAttribute.FONT, getFont)
		attributedString.addAttribute(TextAttribute.FOREGROUND, getForeground)
		// The widget's own font is used, so the line breaks match the painted text.
		new LineBreakMeasurer(attributedString.getIterator, g2d.getFontRenderContext)
	}
}
