package model

import main.Repository.ID

import scala.xml._

case class Location(var modelID: ID, x: Int, y: Int) {
  def serialize: Elem =
    <Location
    modelID={modelID}
    x={x.toString}
    y={y.toString}
    />
}

object SLocation {

  def deserialize(node: Node): Location = {
    val modelID = (node \ "@modelID").text
    val x = (node \ "@x").text.toInt
    val y = (node \ "@y").text.toInt
    Location(modelID, x, y)
  }


  def data(no: Int) = Location("modelID" + no.toString, 10 + no, 20 + no)

}
