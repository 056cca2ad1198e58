package model

import java.awt.Color

import operator.Util.{parseColor, sx, xs}
import main.Repository.ID
import operator.StateControl.State
import main.Config

import scala.xml._

case class Link(var fromID: ID,
                var toID: ID,
                var color: Color,
                override var name: String,
                override var note: String,
                override var stereotype: String) extends Entity {
  def key: (ID, ID) = (fromID, toID)

  def equalKey(link: Link) = link.fromID == fromID && link.toID == toID

  def serialize: Elem =
    <Link
    fromID={fromID}
    toID={toID}
    color={color.getRGB.toString}
    name={name}
    note={sx(note)}
    stereotype={stereotype}
    />
}

object SLink {

  object LinkColorChanged extends State

  def deserialize(node: Node): Link = {
    val fromID = (node \ "@fromID").text
    val toID = (node \ "@toID").text
    val color = parseColor(node)
    val name = (node \ "@name").text
    val note = xs((node \ "@note").text)
    val stereotype = (node \ "@stereotype").text
    Link(fromID,
      toID,
      color,
      name,
      note,
      stereotype)
  }

  def data(no: Int) =
    Link("10" + no.toString,
      "20" + no.toString,
      Config.DEFAULT_COLOR,
      "name" + no.toString,
      "note" + no.toString,
      "stereotype" + no.toString)

}
