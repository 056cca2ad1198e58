/*
 * Turns View XML nodes back into View objects, reading attributes directly and handing each
 * Location, Memo and Subject child node to SLocation, SMemo and SSubject. main builds a sample
 * View, prints its serialized XML and then the View deserialized from it, exercising the round
 * trip; data builds numbered sample views.
 */
package model

import java.awt.Rectangle
import operator.Util.xs

import scala.collection.mutable.ArrayBuffer

object SView {  
  def deserialize(node:scala.xml.Node):View = {
    val name = (node \ "@name").text
    val note = xs((node \ "@note").text)
    val stereotype = (node \ "@stereotype").text
    val id = (node \ "@id").text
    // Declared var so the fallback below can replace it when no Location nodes sit under a
    // Locations wrapper.
    var locations = (node \ "Locations" \ "Location").map(loc => SLocation.deserialize(loc)).toArray
    var memos = ArrayBuffer[Memo]() ++= (node \ "Memos" \ "Memo").map(mm => SMemo.deserialize(mm))
    var subjects = ArrayBuffer[Subject]() ++= (node \ "Subjects" \ "Subject").map(sj => SSubject.deserialize(sj))   
    
    // fall back to Location nodes placed directly under the View node
    if(locations.size == 0)
       locations = (node \ "Location").map(loc => SLocation.deserialize(loc)).toArray
    new View(name, note, stereotype, locations, id, memos, subjects)
  }
  
  def main(args:Array[String]):Unit = {
    val loc = Array(new Location("a1", 10, 20),
    							new Location("a2", 100, 200),
    							new Location("a3", 1000, 2000)
    							)
    val mm = ArrayBuffer(new Memo("a1", None, new Rectangle(10, 20, 30, 40)), 
        new Memo("a2", None, new Rectangle(110, 120, 130, 140)),
        new Memo("a3", None, new Rectangle(210, 220, 230, 240))
          )
    val sj = ArrayBuffer(new Subject("s1",  new Rectangle(10, 20, 30, 40)),
        new Subject("s2",  new Rectangle(110, 120, 130, 140)),
        new Subject("s3",  new Rectangle(210, 220, 230, 240)) )
    val m = new View("name", "note", "stereotype", loc, "1111", mm, sj).serialize
    println(m)
    println(deserialize(m)) 
  }
  
  /**
   * For no = 2 this yields name "name2" and id "11112", three sample locations and memos, and an
   * empty subjects buffer.
   */
  def data(no:Int) = {
      val locs = Array(1, 2, 3).map(n => SLocation.data(n))
      val mms = ArrayBuffer(1, 2, 3) map(n => SMemo.data(n))
    new View("name" + no, "note" + no, "stereotype" + no, locs, "1111" + no, mms)
  }
}
