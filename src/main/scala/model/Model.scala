package model

import java.text.DecimalFormat
import scala.xml.Node
import main.Repository.ID
import main.ModelInfo
import model.SModel.ModelTypeChanged
import operator.Util

case class Model(
  var id: ID,
  var modelType: Int,
  override var name: String,
  override var note: String,
  override var stereotype: String)
  extends Entity {
  override def toString = name
  
  def setModelType(mtype: Int) = {
    modelType = mtype
    fireStateChanged(ModelTypeChanged, this)
  }
  
  // the id is the model type's name followed by the number
  def idNumber = id.stripPrefix(ModelInfo.ModelType.typeName(modelType)).toInt
  
  def serialize =
    <Model modelType={modelType.toString} name={name} note={Util.sx(note)} stereotype={stereotype} id={id}/>
}

object SModel {
  object ModelTypeChanged extends operator.StateControl.State
  
  val idFormat = new DecimalFormat("000")
  def newModelID(mdlTyp: Int, id: Int): ID = {
    ModelInfo.ModelType.typeName(mdlTyp) + idFormat.format(id)
  }
  
  def deserialize(node: Node): Model = {
    val modelType = (node \ "@modelType").text.toInt
    val name = (node \ "@name").text
    val note = Util.xs((node \ "@note").text)
    val stereotype = (node \ "@stereotype").text
    val id = (node \ "@id").text
    Model(id, modelType, name, note, stereotype)
  }
  
  def main(args: Array[String]) {
    val m = Model("Act001", 1, "name", "note", "stereotype").serialize
    println(m)
    println(m \ "@modelType")
    println(deserialize(m))
  }
  
  def data(typ: Int, no: Int) =
    Model("Act002", typ, "name" + no, "note" + no, "stereotype" + no)
}
