/*
 * Lets users draw links between model nodes and stores each finished link in the Repository.
 */
package view.provider

import java.awt._

import org.netbeans.api.visual.action._
import org.netbeans.api.visual.widget._

import main._
import view.element._
import view.scene._

class SceneConnectProvider(scene: ModelScene) extends ConnectProvider {
  var source: Widget = null
  var target: Widget = null

  override def isSourceWidget(sourceWidget: Widget): Boolean = {
    val obj = scene.findObject(sourceWidget)
    // Remembers the pressed widget as the source only when the scene knows it as a node.
    source = if (scene.isNode(obj)) obj.asInstanceOf[Widget] else null
    source != null
  }

  override def isTargetWidget(sourceWidget: Widget, targetWidget: Widget): ConnectorState = {
    val obj = scene.findObject(targetWidget)
    // Targets are accepted only when ModelNode.toModelNode finds a model node.
    if (ModelNode.toModelNode(obj).isDefined)
      ConnectorState.ACCEPT
    else
      ConnectorState.REJECT
  }

  override def hasCustomTargetWidgetResolver(scene: Scene): Boolean = false

  override def resolveTargetWidget(scene: Scene, sceneLocation: Point): Widget = null

  /**
   * Nothing is stored unless both ends convert to model nodes; then Repository.addLink gets source
   * and target in that order.
   */
  override def createConnection(sourceNode: Widget, targetNode: Widget): Unit = {
    ModelNode.toModelNode(sourceNode).foreach( lmn =>
      ModelNode.toModelNode(targetNode).foreach( rmn =>
        Repository.addLink(lmn, rmn)))
  }
}
