package model

import java.awt._
import java.util.UUID._

import scala.xml.{Elem, Node}

import main.Const.{DEFAULT_STYLE, NORMAL_FONT_SIZE, TextAlign, defaultStroke, textAlign1}
import main.Repository.ID
import operator.StateControl.Stateful
import operator.Util

case class Subject(var title: String = ""
                   , var bounds: Rectangle = new Rectangle(10, 10, 200, 40)
                   , var stroke: Stroke = defaultStroke
                   , var lineWidth: Int = 1
                   , var color: Color = Color.BLACK
                   , var fontStyle: Int = DEFAULT_STYLE
                   , var fontSize: Int = NORMAL_FONT_SIZE
                   , var titleAlign: TextAlign = textAlign1
                   , val id: ID = randomUUID().toString) extends ViewElement with Stateful {

  // The copy gets a fresh id and the default title alignment
  def copy2: Subject = Subject(title = title
    , bounds = new Rectangle(bounds)
    , stroke = stroke
    , lineWidth = lineWidth
    , color = color
    , fontStyle = fontStyle
    , fontSize = fontSize)

  def serialize: Elem =
    <Subject id={id} title={Util.sx(title)} lineWidth={lineWidth.toString}
             stroke={Util.fromStroke(stroke)} color={color.getRGB.toString} fontStyle={
      fontStyle.toString
    } fontSize={fontSize.toString}
             titleAlign={Util.fromTextAlignment(titleAlign)}
             x={bounds.getX.toInt.toString} y={bounds.getY.toInt.toString}
             w={bounds.getWidth.toInt.toString} h={bounds.getHeight.toInt.toString}>
    </Subject>

}

object SSubject {
  def deserialize(node: Node): Subject = {
    import Util._
    val id = (node \ "@id").text
    val title = xs((node \ "@title").text)
    val lineWidth = parseInt(node, "@lineWidth", 1)
    val stroke = parseStroke(node)
    val color = parseColor(node)
    val style = parseStyle(node)
    val size = parseSize(node)
    val titleAlign = parseTitleAlignment(node)
    val x = (node \ "@x").text.toInt
    val y = (node \ "@y").text.toInt
    val w = (node \ "@w").text.toInt
    val h = (node \ "@h").text.toInt
    Subject(title, new Rectangle(x, y, w, h), stroke, lineWidth, color, style, size, titleAlign, id)
  }
}
