/*
 * Shared helpers for storing diagram elements as XML and placing them on the grid. sx and xs
 * convert line-break codes in opposite directions when text goes to and from XML. The parse
 * functions read optional attributes with defaults, and each from function writes back the code
 * its parse partner reads. The adjust functions snap points down to multiples of SnapGridSize.
 */
package operator

import java.awt.{Color,Point,Rectangle,Stroke}
import org.netbeans.api.visual.widget.LabelWidget.{Alignment=>WidgetAlignment, Orientation, VerticalAlignment}
import main.{Const,Config}
import Const._

object Util{
	def sx(str:String) = str.replace(LINE_CODE_In_Java, LINE_CODE_On_XML)

	def xs(str:String) = str.replace(LINE_CODE_On_XML, LINE_CODE_In_Java) 

	/**
	 * Snaps the centre, not the corner: with a grid of 10, a 40x20 rect at (13,7) has centre
	 * (33,17), which snaps to (30,10), giving top-left (10,0).
	 */
	def adjustCenterPoint(rect:Rectangle,point:Point):Point = {
		val x = point.x + (rect.width/2)
		val y = point.y + (rect.height/2)
		new Point((x-(x % SnapGridSize))-(rect.width/2),
					(y-(y % SnapGridSize)) -(rect.height/2))
	}

	/**
	 * Example with a grid of 10: (13,27) becomes (10,20); because % keeps the sign, a negative
	 * coordinate like -7 moves toward zero, to 0.
	 */
	def adjustTopLeftPoint(rect:Rectangle,point:Point):Point = {
		val x = point.x
		val y = point.y
		new Point((x-(x % SnapGridSize)) ,
					(y-(y % SnapGridSize)) )
	}

	//===============================================
	def parseColor(node:scala.xml.Node):Color={
		// The attribute holds a decimal integer for new Color(int), which gives an opaque colour;
		// text that isn't a number throws NumberFormatException.
		val clr = (node \ "@color").text
		if(clr.equals("")) Config.DEFAULT_COLOR 
		else (new Color(Integer.parseInt(clr))) 
	}
	
	def parseStyle(node:scala.xml.Node):Int={
		val style = (node \ "@fontStyle").text
		if(style.equals("")) DEFAULT_STYLE
		else Integer.parseInt(style)
	}
		
	def parseSize(node:scala.xml.Node):Int={
		val size = (node \ "@fontSize").text
		if(size.equals("")) NORMAL_FONT_SIZE
		else Integer.parseInt(size)
	}			

	def parseInt(node:scala.xml.Node,name:String, deflt:Int) : Int={
		val value = (node \name).text
		if(value.equals("")) deflt
		else Integer.parseInt(value)
	}			

	//Stroke : dotted, dashed, etc
	def parseStroke(node:scala.xml.Node) : Stroke= {
		// Codes 1 to 3 select the dotted strokes; a missing attribute or any other code gives
		// defaultStroke.
		val stroke = (node \ "@stroke").text
		if( stroke == "1" ) dotStroke1 
		else if( stroke == "2" ) dotStroke2
		else if( stroke == "3" ) dotStroke3
		else defaultStroke
	}

	def fromStroke(stroke:Stroke):String = {
		// Any stroke other than the three dotted constants is written as "0", which parseStroke
		// reads back as defaultStroke.
		if( stroke == dotStroke1 ) "1"
		else if( stroke == dotStroke2 ) "2"
		else if( stroke == dotStroke3 ) "3"
		else "0"
	}

	def parseTitleAlignment(node:scala.xml.Node) = {
		// Only codes 1 to 6 are known. Anything else, including a missing attribute, maps to
		// textAlign1, matching the "1" that fromTextAlignment writes.
		val align = (node \ "@titleAlign").text
		if( align == "1" ) textAlign1
		else if( align == "2" )  textAlign2
		else if( align == "3" )  textAlign3
		else if( align == "4" )  textAlign4
		else if( align == "5" )  textAlign5
		else if( align == "6" )  textAlign6
		else textAlign1 // default
	}

	def fromTextAlignment(talgn:Tuple4[String, Orientation, WidgetAlignment, VerticalAlignment]):String = {
		// Tuple equality compares all four parts, so an equal tuple built elsewhere still gets its
		// code; unmatched tuples get "1".
		if( talgn ==  textAlign1 ) "1"
		else if( talgn ==  textAlign2 ) "2"
		else if( talgn ==  textAlign3 ) "3"
		else if( talgn ==  textAlign4 ) "4"
		else if( talgn ==  textAlign5 ) "5"
		else if( talgn ==  textAlign6 ) "6"
		else "1"
	}
}
