/*
 * Decides which widgets in a graph scene can be clicked into the selection, and hands each click
 * to the scene as a suggested selection change. Aiming is always refused. Only clicks that invert
 * the selection or hit something not yet selected reach the scene.
 */
package view.provider

import java.awt._
import java.util._

import org.netbeans.api.visual.action._
import org.netbeans.api.visual.graph._
import org.netbeans.api.visual.widget._

import view.element._
import view.scene._

class ModelSelectProvider(scene: GraphScene[Widget, Widget]) extends SelectProvider {

  def isAimingAllowed(widget: Widget, localLocation: Point, invertSelection: Boolean): Boolean = false

  /**
   * The widget is looked up as a scene object, so it must be registered with the scene; a null
   * lookup refuses selection.
   */
  def isSelectionAllowed(widget: Widget, localLocation: Point, invertSelection: Boolean): Boolean = {
    val wgt = scene.findObject(widget)
    wgt != null && (wgt.isInstanceOf[ModelNode] || wgt.isInstanceOf[MemoWidget] || wgt.isInstanceOf[SubjectWidget] || wgt.isInstanceOf[EdgeNameNode])
  }

  def select(widget: Widget, localLocation: Point, invertSelection: Boolean): Unit = {
    // Re-clicking an already selected widget without inversion leaves the selection alone, so a
    // multi-selection survives the start of a drag.
    if (invertSelection || !scene.getSelectedObjects.contains(widget)) {
      scene.findObject(widget) match {
        case mNode: ModelNode =>
          scene.userSelectionSuggested(Collections.singleton(mNode), invertSelection)
          scene match {
            // Only model nodes move the scene's X mark, and only when the scene mixes in
            // XMarkViewTrait.
            case mn: XMarkViewTrait => mn.adjustXMark(widget)
            case _ =>
          }
        case mmNode: MemoWidget =>
          scene.userSelectionSuggested(Collections.singleton(mmNode), invertSelection)
        case msNode: SubjectWidget =>
          scene.userSelectionSuggested(Collections.singleton(msNode), invertSelection)
        // Anything else, including an EdgeNameNode that passed the selection check, suggests an
        // empty set.
        case _ =>
          scene.userSelectionSuggested(Collections.emptySet[ModelNode](), invertSelection)
      }
    }
  }
}
