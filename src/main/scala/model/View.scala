package model

import java.util.UUID.randomUUID

import scala.collection.mutable.ArrayBuffer

import main.Repository.ID
import operator.Util.sx

case class View (
	var name:String,
	var note:String,
	var stereotype:String,
	var locations:Array[Location] = Array.empty[Location],
  var id:ID = randomUUID.toString,
  var memos:ArrayBuffer[Memo] = ArrayBuffer.empty[Memo],
  var subjects:ArrayBuffer[Subject] = ArrayBuffer.empty[Subject]) extends Entity {
  
  def serialize = {
    <View name={name} note={sx(note)} stereotype={stereotype} id={id}>
            <Locations>{locations.map(loc => loc.serialize)}</Locations>
            <Memos>{memos.map(mm => mm.serialize)}</Memos>
            <Subjects>{subjects.map(sj => sj.serialize)}</Subjects>
      </View>
  }
}
