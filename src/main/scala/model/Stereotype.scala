/*
 * Node and edge stereotypes each write themselves as one attribute-only XML element, and their
 * companion objects rebuild them from such an element. Names and notes pass through sx on output
 * and xs on input; color is stored as its packed RGB integer, and the edge kind adds a stroke.
 */
package model

import java.awt.Color
import java.awt.Stroke

import main.Const
import operator.StateControl.Stateful
import operator.Util._

import scala.xml.Elem
import scala.xml.Node
import scala.xml.Null

case class Stereotype(var name: String = "",
                      var note: String = "",
                      var color: Color = Color.BLACK) extends Stateful {
  def serialize : Elem = {
    var md : scala.xml.MetaData = Null
    // Each attribute is prepended to md, so the last one added, name, comes first in the written
    // element.
    md = new scala.xml.UnprefixedAttribute("color", color.getRGB().toString(), md)
    md = new scala.xml.UnprefixedAttribute("note", sx(note), md)
    md = new scala.xml.UnprefixedAttribute("name", sx(name), md)

    new Elem(null, "Stereotype", md, scala.xml.TopScope, true)
  }
}

object SStereotype {
  def deserialize(node : Node) : Stereotype = {
    val name = xs((node \ "@name").text)
    val note = xs((node \ "@note").text)
    val color = parseColor(node)
    Stereotype(name, note, color)
  }
}

case class EdgeStereotype(var name: String = "",
                      var note: String = "",
                      var color: Color = Color.BLACK,
                      var stroke: Stroke = Const.defaultStroke) extends Stateful {
  def serialize : Elem = {
    var md : scala.xml.MetaData = Null
    md = new scala.xml.UnprefixedAttribute("stroke", fromStroke(stroke), md)
    md = new scala.xml.UnprefixedAttribute("color", color.getRGB().toString(), md)
    md = new scala.xml.UnprefixedAttribute("note", sx(note), md)
    md = new scala.xml.UnprefixedAttribute("name", sx(name), md)

    // The element is tagged LinkStereotype rather than with the class name, so code selecting
    // these nodes for reading must use that tag.
    new Elem(null, "LinkStereotype", md, scala.xml.TopScope, true)
  }
}

object SEdgeStereotype {
  def deserialize(node : Node) : EdgeStereotype = {
    val name = xs((node \ "@name").text)
    val note = xs((node \ "@note").text)
    val color = parseColor(node)
    val stroke = parseStroke(node)
    EdgeStereotype(name, note, color, stroke)
  }
}
