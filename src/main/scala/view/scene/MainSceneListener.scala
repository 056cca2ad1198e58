/*
 * Forwards selection changes on a main scene as a state change through the scene's
 * fireStateChanged, and ignores every other scene event.
 */
package view.scene

import org.netbeans.api.visual.model._

class MainSceneListener (scene: MainScene) extends ObjectSceneListener {
  
  def selectionChanged(evt: ObjectSceneEvent, previousSelection: java.util.Set[Object], newSelection: java.util.Set[Object]) {
    // The old and new selection sets go unused, and the scene's selectedState is what gets passed
    // on.
    scene.fireStateChanged(scene.selectedState, scene)
  }

  def objectAdded(evt: ObjectSceneEvent, obj: Object) {}

  def objectRemoved(evt: ObjectSceneEvent, obj: Object) {}
  
  def hoverChanged(evt: ObjectSceneEvent, previousHoveredObject: Object, newHoveredObject: Object) {}

  def objectStateChanged(evt: ObjectSceneEvent, obj: Object, previousState: ObjectState, newState: ObjectState) {
    }

  def highlightingChanged(evt: ObjectSceneEvent, previousHighlighting: java.util.Set[Object], newHighlighting: java.util.Set[Object]) {
    }
  
  def focusChanged(evt: ObjectSceneEvent, previousFocusedObject: Object, newFocusedObject: Object) {}
}
