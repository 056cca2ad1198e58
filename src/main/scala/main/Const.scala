/*
 * Holds the application-wide constants: fonts, drag-and-drop data flavors, line-separator markers,
 * the name and snap size, line strokes and label text alignments. Everything is a plain value or
 * parameterless def read by the rest of the program, so no state is shared or changed here.
 */
package main

import java.awt.BasicStroke
import java.awt.Font
import java.awt.datatransfer.DataFlavor

object Const {
  val smallFont = new Font(null, Font.PLAIN, 12)
  val normalFont = new Font(null, Font.PLAIN, 16)
  val largeFont = new Font(null, Font.PLAIN, 20)

  val viewListName = "View list"
  val NORMAL_FONT_SIZE = 12
  val DEFAULT_STYLE = Font.PLAIN

  /**
   * Both flavors use the same local object-reference MIME type and differ only in their
   * presentable name.
   */
  val listFlavor = new DataFlavor("application/x-java-jvm-local-objectref",
    "from model list")
  val iconFlavor = new DataFlavor("application/x-java-jvm-local-objectref",
    "from icon button")

  def SystemName = "RDRA Map Maker"
  def SnapGridSize = 16

  val NEW_LINE_CODE = System.getProperty("line.separator")
  val LINE_CODE_In_Java = "\n"
  val LINE_CODE_On_XML = "@-/"

  val defaultStroke = new BasicStroke()
  /**
   * Each dashed stroke is 1 pixel wide; the dash array alternates drawn and skipped lengths, so
   * dotStroke3 draws 6, skips 2, draws 6, skips 6, and so on.
   */
  val dotStroke1 = new BasicStroke(1, /*cap*/ BasicStroke.CAP_SQUARE,
    /*join*/ BasicStroke.JOIN_BEVEL, /*miterlimit*/ 8, /*dash*/ Array[Float](8, 8, 8), /*dashPhase*/ 8);
  val dotStroke2 = new BasicStroke(1, /*cap*/ BasicStroke.CAP_SQUARE,
    /*join*/ BasicStroke.JOIN_BEVEL, /*miterlimit*/ 4, /*dash*/ Array[Float](4, 4, 4), /*dashPhase*/ 4);
  val dotStroke3 = new BasicStroke(1, /*cap*/ BasicStroke.CAP_SQUARE,
    /*join*/ BasicStroke.JOIN_BEVEL, /*miterlimit*/ 2, /*dash*/ Array[Float](6, 2, 6), /*dashPhase*/ 2);
  /**
   * Index 0 is the solid default stroke and indexes 1 to 3 are the dashed ones, in that order, so
   * a stored stroke index maps straight into this array.
   */
  val strokes = Array(defaultStroke, dotStroke1, dotStroke2, dotStroke3)

  import org.netbeans.api.visual.widget.LabelWidget._
  /**
   * Each tuple holds a display label, the label orientation, and the horizontal and vertical
   * alignment used for a LabelWidget.
   */
  type TextAlign = Tuple4[String, Orientation, Alignment, VerticalAlignment]

  val textAlign1: TextAlign = ("Top.Left", Orientation.NORMAL, Alignment.LEFT, VerticalAlignment.TOP)
  val textAlign2: TextAlign = ("Top.Center", Orientation.NORMAL, Alignment.CENTER, VerticalAlignment.TOP)
  val textAlign3: TextAlign = ("Top.Right", Orientation.NORMAL, Alignment.RIGHT, VerticalAlignment.TOP)
  val textAlign4: TextAlign = ("Bottom.Left", Orientation.NORMAL, Alignment.LEFT, VerticalAlignment.BOTTOM)
  val textAlign5: TextAlign = ("Bottom.Center", Orientation.NORMAL, Alignment.CENTER, VerticalAlignment.BOTTOM)
  val textAlign6: TextAlign = ("Bottom.Right", Orientation.NORMAL, Alignment.RIGHT, VerticalAlignment.BOTTOM)
  /**
   * The list runs through the top row from left to right and then the bottom row, so index 0 is
   * Top.Left and index 5 is Bottom.Right.
   */
  val textAligns: List[TextAlign] = List(textAlign1, textAlign2, textAlign3, textAlign4, textAlign5, textAlign6)

}
