package view.element

import model._
import main._
import operator._
import operator.StateControl._

import java.awt.{Color, Point}
import java.awt.event.ActionEvent

import org.netbeans.api.visual.action._
import org.netbeans.api.visual.anchor.PointShape
import org.netbeans.api.visual.widget.ConnectionWidget
import org.netbeans.api.visual.widget.Widget
import org.netbeans.api.visual.layout.LayoutFactory

import view.form._
import view.scene._
import view.provider._

/** View для Связей между элементами на Схеме*/
class ModelEdge(scene: MainScene, val link: Link) extends ConnectionWidget(scene){ 
	/** Добавление Текста для полной связи 
     * (используется класс MultilineLabelWidget потому как 
     * LabelWidget не может в многострочность, а нам надо в юбилейную))
     */
	val linkNameNode = new EdgeNameNode(this, scene, 100)

    setEndPointShape(PointShape.SQUARE_FILLED_BIG);
    // This sets linkNameNode's foreground, so the label must already be constructed above this
    // call.
    resetStereotypeBG
    
	//курсор как Hand
	getActions.addAction(scene.createObjectHoverAction());
	//добавляем возможность выделения
	getActions.addAction(scene.createSelectAction())
	//добавление точек
	getActions.addAction(ActionFactory.createAddRemoveControlPointAction());
	//добавление возможности обработать удаление
	getActions.addAction( ActionFactory.createReconnectAction(new SceneReconnectProvider(scene)) )
	//попап меню
	getActions.addAction(ActionFactory.createPopupMenuAction( new PopupMenuProvider{
			def getPopupMenu(widget:Widget, loc:Point) = ModelEdge.edgeMenu(widget)
		}))
	
	//добавим ToolTipText как имя Связи
	setToolTipText(link.name)
	
	linkNameNode.setOpaque(false)
	// Lets the user drag the label away from its anchored position.
	linkNameNode.getActions.addAction(ActionFactory.createMoveAction())
	// Anchors the label to the right of the point halfway along the connection path.
	setConstraint(linkNameNode, LayoutFactory.ConnectionWidgetLayoutAlignment.CENTER_RIGHT, 0.5f)
	addChild(linkNameNode)
	linkNameNode.setVisible(Config.isDisplayLinkName)
	
	def getLink = link
  
	/** найдем модель-источник этой связи */
	def getSourceModel = scene.getEdgeSource(this).asInstanceOf[ModelNode].getModel
	/** найдем модель-сток этой связи */
	def getTargetModel = scene.getEdgeTarget(this).asInstanceOf[ModelNode].getModel
		
	/** покрасим стрелки и линию связи в соответствии с настройками */
	def resetStereotypeBG = {
		val srtp = Repository.getEdgeStereotype(link.stereotype)
		if(srtp.isDefined){
			// Color(int) ignores alpha, so the line is always opaque; for example, getRGB
			// 0x80FF0000 gives solid red.
			val clr = new Color(srtp.get.color.getRGB)
			setLineColor(clr)
			setStroke(srtp.get.stroke)
			linkNameNode.setForeground(clr)
		}else{
			setLineColor(Color.black)
			setStroke(Const.defaultStroke)
			linkNameNode.setForeground(Color.black)
		}
	}
    
	/** при создании вызываем
	 *  -если меняется имя=> меняем Tool Tip Text
	 *  -если меняется стерeотип=> меняем Фон 
	 */
	override def notifyAdded() = {
		// The subscription is keyed by this widget, and notifyRemoved drops it with the same key.
		// The handler reads link, not its argument.
		when(link, this, Changed){ lnk:Stateful =>            
			setToolTipText(link.name)  
			resetStereotypeBG      
		}
		// The visibility setting is read again each time the edge is added to a scene.
		linkNameNode.setVisible(Config.isDisplayLinkName)
	}	
  
	/** При удалении View Связи снимаем подписку на изменения Связи */
	override def notifyRemoved() = link.removeFun(this)
  
	/** Редактирование Полной Связи */
	def editEdge = {
		val ef = new EntityForm("Link Define", link)
		// Only OK relayouts the label and marks the document dirty; Cancel changes nothing.
		if(ef.okCancel){
			linkNameNode.revalidate
			//сохранение
			main.Main.isDirty = true
		}
	}
}
object ModelEdge{
	/** создание Связи на Схеме */
	def newModelEdge(scene: MainScene, link: Link) = new ModelEdge(scene, link)
  
	/** Контекстное меню для любых Связей */
	def edgeMenu(widget: Widget) = {
		def menu(me:ModelEdge) = {
			import MenuMaker._	
			makeMenu(List(
					(() => true, "edit link",
					{(evt:ActionEvent)=> me.editEdge; None}),
					separator,
					(() => true, "delete link",
					{(evt: ActionEvent) => 
						Main.frm.removeWidget(evt, Some(me))})
			) )
		}
		widget match{
			case me:ModelEdge => menu(me)
			// Right-clicking the label gives the same menu as its edge.
			case menl:EdgeNameNode => menu(menl.ownerEdge)
			// Other widgets get an empty menu.
			case _ => MenuMaker.emptyMenu
		}
		  
	}
}
