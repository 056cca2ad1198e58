/*
 * Abstract entity whose three setters each store a string, fire a Changed state event carrying
 * itself, then return itself so calls chain.
 */
package model

import operator.StateControl._

abstract class Entity extends Stateful {
  var name : String
  var note : String
  var stereotype : String

  def setName(name : String) : this.type = {
    this.name = name
    fireStateChanged(Changed, this)
    this
  }

  def setNote(note : String) : this.type = {
    this.note = note
    fireStateChanged(Changed, this)
    this
  }

  def setStereotype(stereotype : String) : this.type = {
    this.stereotype = stereotype
    fireStateChanged(Changed, this)
    this
  }
}
