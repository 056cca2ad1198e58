/*
 * Wires node and edge widgets into a NetBeans Visual Library scene. Nodes go into mainLayer with
 * select, hover, move, popup and click actions, while edges go into connectionLayer with only a
 * click action. The abstract providers supply the connect, select and move behaviour. The anchor
 * methods bind an edge's ends to node widgets, and the reconnectable checks report whether an edge
 * already has an end on that side.
 */
package view.adaptor

import java.awt.Point
import javax.swing.JPopupMenu

import view.element.{MemoWidget, ModelNode}
import view.scene.ModelScene

import org.netbeans.api.visual.action.{PopupMenuProvider, WidgetAction, ConnectProvider, SelectProvider, ActionFactory}
import org.netbeans.api.visual.anchor.AnchorFactory
import org.netbeans.api.visual.widget.{ConnectionWidget, Widget}

trait SceneAdaptor extends ModelScene{

  /**
   * Nodeを接続する処理を提供するオブジェクト
   */
  def connectProvider: ConnectProvider

  /**
   * Nodeを動かすことができるアクションの生成
   * @param node 作成するアクションを保有するnode
   * @return 作成したアクション
   */
  def moveAction(node:Widget):WidgetAction
  /**
   * nodeを選択するアクションのオブジェクト
   */
  def selectProvider:SelectProvider

  /**
   * 渡されたNodeの各種アクションを設定し、mainLayerに加える
   * @param node シーンに追加するNode
   */
  def attachNodeWidget(node:Widget): Widget = {
    mainLayer.addChild(node)
    // Built once per node but attached only to a ModelNode's arwWidget, so connections start from
    // that child widget and are drawn on interactionLayer.
    val connectAction = ActionFactory.createConnectAction(interactionLayer,connectProvider)
    node.getActions.addAction(ActionFactory.createSelectAction(selectProvider))
    node.getActions.addAction(createWidgetHoverAction)
    node.getActions.addAction(moveAction(node))
    node.getActions.addAction(ActionFactory.createPopupMenuAction(
      new PopupMenuProvider {
        override def getPopupMenu(widget: Widget, loc: Point): JPopupMenu = {

          // Structural match, resolved by reflection: any widget with an iconMenu(Widget) method
          // builds its own menu, and every other widget gets an empty one.
          widget match{
            case w:{def iconMenu(w:Widget):JPopupMenu} => w.iconMenu(widget)
            case _ => new JPopupMenu()
          }
        }
      }
    ))
    node match {
      case n:ModelNode => n.arwWidget.getActions.addAction(connectAction)
      case _ => ()
    }
    // Added after the other actions, so it comes later in the node's action chain.
    node.getActions.addAction(createMouseClickAction)
    node
  }

  /**
   * 渡されたエッジの各種アクションを設定し、ConnectionLayerに加える
   * @param edge シーンに追加するエッジ
   */
  def attachEdgeWidget(edge:Widget):Widget = {
    edge.getActions.addAction(createMouseClickAction)
    connectionLayer.addChild(edge)
    edge
  }

  def attachEdgeSourceAnchor(edge:Widget, oldSourceNode:Widget, sourceNode:Widget):Unit = {
    val w = if(sourceNode == null) null else findWidget(sourceNode)
    // The edge must map to a ConnectionWidget, or the cast throws ClassCastException.
    findWidget(edge).asInstanceOf[ConnectionWidget].setSourceAnchor(AnchorFactory.createRectangularAnchor(w))
  }

  def attachEdgeTargetAnchor(edge:Widget, oldTargetNode:Widget, targetNode:Widget):Unit = {
    val w = if(targetNode == null) null else findWidget(targetNode)
    findWidget(edge).asInstanceOf[ConnectionWidget].setTargetAnchor(AnchorFactory.createRectangularAnchor(w))
  }

  /** UI上でエッジの接続元変更が可能かを返す　*/
  def isSourceReconnectable(connectionWidget:ConnectionWidget):Boolean = {
    // findObject maps the widget back to its model object; anything that is not an edge gives
    // false.
    val edge:Widget = findObject(connectionWidget) match{
      case w if isEdge(w) => w.asInstanceOf[Widget]
      case _ => null
    }
    val originalNode: Widget = if(edge == null) null else getEdgeSource(edge)
    originalNode != null
  }
  /** UI上でエッジの接続先変更が可能かを返す　*/
  def isTargetReconnectable(connectionWidget:ConnectionWidget):Boolean = {
    val edge:Widget = findObject(connectionWidget) match{
      case w if isEdge(w) => w.asInstanceOf[Widget]
      case _ => null
    }
    val originalNode: Widget = if(edge == null) null else getEdgeTarget(edge)
    originalNode != null
  }

  def createMouseClickAction = new WidgetAction.Adapter(){
    override def mouseClicked(widget: Widget, widgetMouseEvent: WidgetAction.WidgetMouseEvent): WidgetAction.State = {
      widget match {
        case w:ModelNode => w.mouseClicked(widgetMouseEvent)
        case w:MemoWidget => w.mouseClicked(widgetMouseEvent)
        // Unhandled widgets return CHAIN_ONLY, so the click passes on to the other actions.
        case _ => WidgetAction.State.CHAIN_ONLY
      }
    }
  }

}
