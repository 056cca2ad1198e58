/*
 * Handles dragging an existing link's source or target end onto another node. The reconnectable
 * checks record the edge and its current end. isReplacementWidget records the node under the
 * pointer. reconnect then relies on those fields to replace the old link with a new one through
 * the Repository.
 */
package view.provider

import java.awt._

import org.netbeans.api.visual.action._
import org.netbeans.api.visual.widget._

import main._
import view.element._
import view.scene._

class SceneReconnectProvider(scene: MainScene) extends ReconnectProvider {
  var edge: ModelEdge = null
  var originalNode: Widget = null
  var replacementNode: Widget = null

  override def reconnectingStarted(connectionWidget: ConnectionWidget, reconnectingSource: Boolean): Unit = {
    // NOP
  }

  override def reconnectingFinished(connectionWidget: ConnectionWidget, reconnectingSource: Boolean): Unit = {
    // NOP
  }

  override def isSourceReconnectable(connectionWidget: ConnectionWidget): Boolean = {
    val obj = scene.findObject(connectionWidget)
    // Records the edge and its current source; a non-edge clears both and refuses the drag.
    edge = if (scene.isEdge(obj)) obj.asInstanceOf[ModelEdge] else null
    originalNode = if (edge == null) null else scene.getEdgeSource(edge)
    originalNode != null
  }

  override def isTargetReconnectable(connectionWidget: ConnectionWidget): Boolean = {
    val obj = scene.findObject(connectionWidget)
    edge = if (scene.isEdge(obj)) obj.asInstanceOf[ModelEdge] else null
    // Starts replacementNode at the edge's current target, so dropping back on it changes nothing.
    replacementNode = if (edge == null) null else scene.getEdgeTarget(edge)
    replacementNode != null
  }

  override def isReplacementWidget(connectionWidget: ConnectionWidget, replacementWidget: Widget, reconnectingSource: Boolean): ConnectorState = {
    val obj = scene.findObject(replacementWidget)
    replacementNode = if (scene.isNode(obj)) obj.asInstanceOf[Widget] else null
    if (replacementNode == null) {
      // An empty spot is plain REJECT, so the search goes on to other widgets. A known object that
      // isn't a node is REJECT_AND_STOP, so the search ends there.
      if (obj == null) ConnectorState.REJECT else ConnectorState.REJECT_AND_STOP
    } else {
      ConnectorState.ACCEPT
    }
  }

  override def hasCustomReplacementWidgetResolver(scene: Scene): Boolean = false

  override def resolveReplacementWidget(scene: Scene, sceneLocation: Point): Widget = null

  override def reconnect(connectionWidget: ConnectionWidget, replacementWidget: Widget, reconnectingSource: Boolean): Unit = {
    // Only a model node can become an end. Dropping onto the end the link already has is skipped,
    // so an unchanged link isn't rebuilt.
    if (replacementNode.isInstanceOf[ModelNode]) {
      if (connectionWidget != replacementWidget) {
        if (reconnectingSource) {
          val tgt = connectionWidget.asInstanceOf[ModelEdge].getTargetModel
          if (replacementNode != scene.getEdgeSource(connectionWidget)) {
            // The new link keeps the untouched target and passes along the old link. It is added
            // before the old one is deleted.
            Repository.addLink(replacementNode.asInstanceOf[ModelNode].getModel, tgt, Some(edge.getLink))
            Repository.deleteLink(connectionWidget.asInstanceOf[ModelEdge].getLink)
          }
        } else {
          val src = connectionWidget.asInstanceOf[ModelEdge].getSourceModel
          if (replacementNode != scene.getEdgeTarget(connectionWidget)) {
            // The new link keeps the untouched source and passes along the old link. It is added
            // before the old one is deleted.
            Repository.addLink(src, replacementNode.asInstanceOf[ModelNode].getModel, Some(edge.getLink))
            Repository.deleteLink(connectionWidget.asInstanceOf[ModelEdge].getLink)
          }
        }
      }
    }
  }
}
