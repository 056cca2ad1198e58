/*
 * Registers callbacks on Stateful objects, one State each, through when; fireStateChanged runs the
 * matching callbacks, and selectState maps a selection count to a state.
 */
package operator

import scala.collection.mutable.ArrayBuffer

object StateControl {

  trait Stateful {
    val dependencies: ArrayBuffer[StateFun] = ArrayBuffer.empty

    def removeFun(listener: AnyRef) {
      // Drops every entry from that listener, whatever its state.
      dependencies --= dependencies.filter {_.listener == listener}
    }

    def fireStateChanged(state: State, source: Stateful) {
      // Callbacks run in registration order and receive source, not this.
      dependencies.foreach {sf => if (sf.state == state) sf.fun(source)}
    }
  }

  def when[T](stateful: Stateful, listener: AnyRef, state: State)(fun: Stateful => Unit): Unit = {
    stateful.dependencies += StateFun(listener, state, fun)
  }

  case class StateFun(listener: AnyRef, state: State, fun: Stateful => Unit)

  class State

  case object Added extends State

  case object Removed extends State

  case object Changed extends State

  case object SelectedOne extends State

  case object SelectedAny extends State

  case object NoneSelected extends State

  /**
   * For example, 0 or a negative count gives NoneSelected, 1 gives SelectedOne, and 3 gives
   * SelectedAny.
   */
  def selectState(selectionSize: Int) = {
    if (selectionSize < 1) NoneSelected
    else if (selectionSize == 1) SelectedOne
    else SelectedAny
  }

}
