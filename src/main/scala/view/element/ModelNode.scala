/*
 * A NetBeans Visual Library widget draws one model in the main scene: an arrow image, a type icon
 * and a multi-line name label, stacked vertically and tinted by the model's stereotype colour. The
 * constructor builds the children and layout. notifyAdded subscribes to model changes and type
 * changes through StateControl, so the label, tooltip, background and icon follow the model.
 * notifyRemoved unsubscribes and queues deletion of the model's memo. Double-clicks and the icon
 * popup menu open the entity form and offer remove, align, memo, copy, move and linked-model
 * actions.
 */
package view.element

import java.awt.{Color, Point}
import javax.swing.{JPopupMenu, SwingUtilities}

import model.{Model, SModel}
import operator.{MenuMaker, StateControl}
import org.netbeans.api.visual.action.{ActionFactory, WidgetAction}
import org.netbeans.api.visual.border.BorderFactory
import org.netbeans.api.visual.layout.LayoutFactory
import org.netbeans.api.visual.model.ObjectState
import org.netbeans.api.visual.widget.{ImageWidget, LabelWidget, Widget}

import scala.collection.JavaConversions
import scala.language.existentials

import main.{Main, Repository, Resource}
import view.element.helper.{CopyMoveMenu, LinkedNodeMenu}
import view.form.EntityForm
import view.scene.MainScene
import view.sub_view.ModelListPanel

object ModelNode {
  def newModelNode(model:Model, scene:MainScene, loc:Point) = new ModelNode(scene, model, loc)

  /**
   * Looks only one level up, so a hit on the arrow, icon or label child resolves to its node,
   * while deeper descendants and non-widget objects give None.
   */
  def toModelNode(anyref : AnyRef) : Option[ModelNode] = anyref match {
    case widget:Widget => widget match  {
      case node:ModelNode =>  Some(node)
      case _ => widget.getParentWidget match {
        case node:ModelNode => Some(node)
        case _ => None
      }
    }
    case _ => None
  }
}
/** モデル描画 for Main View
 * @param model ノードのモデル本体 */
class ModelNode (scene:MainScene, model:Model, loc:Point,
                 isSelect:Boolean = true, isMove:Boolean = true, isHover:Boolean = true) extends Widget(scene) {
  /** ノードのモデル名称 */
  def getName = model.name
  def setName(name:String) { txtWidget.setLabel(name) }
  def getModel = model
  /** アロー描画領域 */
  def getArrowWidget = arwWidget
  /** アイコン描画領域 */
  def getImageWidget = imgWidget
  /** テキスト描画領域 */
  def getLabelWidget = txtWidget
  /** モデル種別 */
  def modelType = model.modelType

  /**
   * Only a double click is consumed, opening the form once; any other click count returns
   * CHAIN_ONLY so the event goes on down the action chain.
   */
  def mouseClicked(event:WidgetAction.WidgetMouseEvent):WidgetAction.State = {
    if (event.getClickCount == 2) {
      new EntityForm("Model Define", model)
      this.revalidate()
      WidgetAction.State.CONSUMED
    } else WidgetAction.State.CHAIN_ONLY
  }

  /**
   * Both handlers are registered with this widget as owner, which lets notifyRemoved drop them
   * through model.removeFun(this).
   */
  override def notifyAdded():Unit = {
    StateControl.when(model, this, StateControl.Changed) { mdl =>
      setName(model.name)
      setToolTipText(model.note)
      resetStereotypeBG
    }

    StateControl.when(model, this, SModel.ModelTypeChanged) { mdl =>
      imgWidget.setImage(Resource.iconImg(modelType))
      this.revalidate()
    }

    ModelListPanel.currentList.repaint()
  }

  override def notifyRemoved():Unit = {
    model.removeFun(this)
    ModelListPanel.currentList.repaint()

    // Memo deletion is deferred to the event queue so it runs after this removal notification has
    // returned. A view whose tab is only rebuilt notifies its nodes too, but keeps them, and their
    // memos.
    scene.findModelMemoWidget(model.id).foreach { mmWdt => SwingUtilities.invokeLater(new Runnable {
        // The isNode check runs when the queued task executes, so a node that is back in the scene
        // by then keeps its memo.
        override def run(): Unit = if (!scene.isNode(ModelNode.this)) Repository.deleteMemo(mmWdt.getMemo, scene.view) }) }
  }
  override
  def notifyStateChanged(previousState:ObjectState, state:ObjectState) {
    // Only the label follows the look-and-feel for the new state; the node's own border stays
    // empty.
    val lookFeel = this.getScene.getLookFeel
    txtWidget.setBorder(lookFeel.getBorder(state))
    txtWidget.setForeground(lookFeel.getForeground(state))
  }
  val connectAction = ActionFactory.createConnectAction(scene.interactionLayer, scene.connectProvider)

  val arwWidget = new ImageWidget(scene, Resource.arrowImg)
  val imgWidget = new ImageWidget(scene, Resource.iconImg(modelType))
  /**
   * Top-left aligned and non-opaque so the parent's stereotype tint shows behind the text.
   */
  val txtWidget = new MultilineLabelWidget(scene, 100) {
      setVerticalAlignment(LabelWidget.VerticalAlignment.TOP)
      setAlignment(LabelWidget.Alignment.LEFT)
      setOpaque(false) }

  arwWidget.setBorder(BorderFactory.createEmptyBorder())
  imgWidget.setBorder(BorderFactory.createEmptyBorder())
  txtWidget.setBorder(BorderFactory.createEmptyBorder())

  // Must come after the val definitions above, since setName writes to txtWidget, which is still
  // null earlier in construction.
  this.setName(model.name)

  // The negative gap pulls the arrow, icon and label 2 pixels closer together.
  this.setLayout(LayoutFactory.createVerticalFlowLayout(LayoutFactory.SerialAlignment.CENTER, -2))
  this.addChild(arwWidget)
  this.addChild(imgWidget)
  this.addChild(txtWidget)
  this.setPreferredLocation(loc)

  this.setBorder(BorderFactory.createEmptyBorder())
  resetStereotypeBG

  /**
   * Keeps the stereotype's RGB but uses alpha 50; for example, a colour of (200,0,0) becomes
   * (200,0,0,50), about 20% opacity. With no stereotype found, the node is transparent.
   */
  def resetStereotypeBG {
    val srtp = Repository.getStereotype(model.stereotype)
    if(srtp.isDefined) {
      this.setOpaque(true)
      this.setBackground(new Color(srtp.get.color.getRed, srtp.get.color.getGreen, srtp.get.color.getBlue, 50))
    } else {
      this.setOpaque(false)
    }
  }

  /** check alignable selected object */
  def alignable = {
    // Gives false for a single selection; it is true only when two or more objects are selected
    // and every one is a ModelNode or MemoWidget.
    JavaConversions.asScalaSet(scene.getSelectedObjects).forall { wgt =>
      wgt.isInstanceOf[ModelNode] || wgt.isInstanceOf[MemoWidget]} &&
      (scene.getSelectedObjects.size() > 1)
  }

  /** アイコンクリック時のポップアップメニュー */
  def iconMenu(widget:Widget):JPopupMenu = widget match { case modelNode:ModelNode =>
    // Each entry is (enabled predicate, label, action). The align entries are enabled only while
    // modelNode is part of the current selection.
    val menu =
      MenuMaker.makeMenu(List(
        (()=>true, "edit node",
          evt => {
            new EntityForm("Model Define", modelNode.getModel)
            None}),
        MenuMaker.separator,
        (()=>true, "remove node", evt => Main.frm.removeWidget(evt,Some(this))),
        MenuMaker.separator,
        (()=>CopyMoveMenu.existInSelected(modelNode, scene), "｜ align vertical", evt => Main.frm.currentScene.map{_.alignVertical(modelNode)}),
        (()=>CopyMoveMenu.existInSelected(modelNode, scene), "― align horizontal", evt => Main.frm.currentScene.map{_.alignHorizontal(modelNode)}),
        MenuMaker.separator,
        (()=>true, "show note", evt => {
          // The memo is placed 60 pixels to the right of the node at the same height.
          Repository.newMemo(model, new Point(this.getLocation.x + 60, this.getLocation.y));None }),
        MenuMaker.separator ))

      /* copy to view menu */
    menu.add(MenuMaker.makeSubMenu("Copy to View", CopyMoveMenu.copyToMenu(scene), CopyMoveMenu.existInSelected(modelNode, scene)))
    /* move to view menu */
    menu.add(MenuMaker.makeSubMenu("Move to View", CopyMoveMenu.moveToMenu(scene), CopyMoveMenu.existInSelected(modelNode, scene)))
    /* for Linked node menu */
    menu.addSeparator()
    // Always enabled, unlike the copy and move submenus, which depend on the selection.
    menu.add(MenuMaker.makeSubMenu("Linked Model", LinkedNodeMenu.linkedNodeSubMenu(modelNode, scene), true))

    menu

  case _ => MenuMaker.emptyMenu
  }
}
