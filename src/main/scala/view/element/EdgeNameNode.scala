/*
 * Shows the owning edge's link name as a wrapped label. A double click opens the edge editor, any
 * click selects the owning edge rather than the label, and the popup menu is the one the edge
 * itself shows.
 */
package view.element

import java.awt.Point
import java.util.Collections

import org.netbeans.api.visual.action._
import org.netbeans.api.visual.widget.Widget

import view.scene.ModelScene

/** View элемента ModelEdge -  подпись Полной Связи */
class EdgeNameNode(owner: ModelEdge, scene: ModelScene, width: Int)
		extends MultilineLabelWidget(scene, width){
  	
	def ownerEdge = owner
  
	override def getLabel() = owner.link.name

	def mouseClicked(event: WidgetAction.WidgetMouseEvent): WidgetAction.State = {
		if(event.getClickCount == 2){
			owner.editEdge
		}
		//убрать все выделения
		scene.setSelectedObjects(Collections.singleton(owner));
		// CHAIN_ONLY leaves the event unconsumed, so later actions on this label, such as the move
		// action added by ModelEdge, still receive it.
		return WidgetAction.State.CHAIN_ONLY;
	}
  
	getActions.addAction(ActionFactory.createPopupMenuAction( new PopupMenuProvider{
			// edgeMenu maps this label back to its owner edge, so both menu entries act on that
			// edge.
			def getPopupMenu(widget:Widget, loc:Point) = ModelEdge.edgeMenu(widget)
		}))
					
	getActions.addAction(new WidgetAction.Adapter() {
		override def mouseClicked(widget: Widget, widgetMouseEvent: WidgetAction.WidgetMouseEvent): WidgetAction.State = {
			return EdgeNameNode.this.mouseClicked(widgetMouseEvent);
		}
	});

}
