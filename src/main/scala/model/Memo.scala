package model

import java.awt.{Rectangle, Color}
import java.util.UUID

import main.Const.{DEFAULT_STYLE, NORMAL_FONT_SIZE}
import main.Repository
import main.Repository.ID
import operator.Util
import operator.StateControl._
import operator.Util._

case class Memo(var _note : String = "",
                var modelID: Option[String] = None,
                var bounds : Rectangle  = new Rectangle(10,10,200,40),
                var color  : Color      = Color.BLACK,
                var style  : Int        = DEFAULT_STYLE,
                var size   : Int        = NORMAL_FONT_SIZE,
                val id     : ID = UUID.randomUUID().toString
                ) extends ViewElement with Stateful {
  // A memo linked to a model shows and edits the model's note instead of its own
  def note = modelID match {
    case None     => _note
    case Some(id) => Repository.modelByID(id) match {
      case None       => _note
      case Some(mdl)  => mdl.note
    }
  }
  def note_= (value:String) = setNote(value)

  def setNote(str : String) = {
    modelID match {
      case None       => _note = str
      // as in note, a memo whose model is gone keeps the text itself
      case Some(mid)  => Repository.modelByID(mid) match {
        case None       => _note = str
        case Some(mdl)  => mdl.setNote(str)
      }
    }
    fireStateChanged(SMemo.NoteChanged, this)
  }

  def copy2 = Memo(note, modelID, new Rectangle(bounds), color, style, size)

  def serialize =
    <Memo
    id    = { id }
    note  = { sx(note) }
    modelID  = { modelID.getOrElse("") }
    color = { color.getRGB.toString }
    fontStyle = { style.toString }
    fontSize = { size.toString }
    x     = { bounds.getX.toInt.toString }
    y     = { bounds.getY.toInt.toString }
    w     = { bounds.getWidth.toInt.toString }
    h     = { bounds.getHeight.toInt.toString }>
    </Memo>

}

object SMemo {
  object NoteChanged extends State

  def deserialize(node: xml.Node) : Memo = {
    val id          = (node \ "@id").text
    val idOpt       = if ((node \ "@modelID").text == "") None else Some((node \ "@modelID").text)
    val note        = xs((node \ "@note").text)
    val color       = Util.parseColor(node)
    val style       = Util.parseStyle(node)
    val size        = Util.parseSize(node)
    val x           = (node \ "@x").text.toInt
    val y           = (node \ "@y").text.toInt
    val w           = (node \ "@w").text.toInt
    val h           = (node \ "@h").text.toInt

    Memo(note, idOpt, new Rectangle(x, y, w, h), color, style, size, id)
  }
  def data(no : Int) = {
    Memo("memo "+no, None,  new Rectangle(no, 10+no, 100+no, 1000+no), Color.BLACK, 0, 12)
  }
}
