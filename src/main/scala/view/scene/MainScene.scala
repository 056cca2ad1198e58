/*
 * Shows models as nodes and links as edges in a NetBeans Visual Library scene, alongside memo and
 * subject widgets. Drag-and-drop onto the scene either adds existing models (list flavor) or
 * creates a new one (icon flavor) through Repository. addNode then draws edges to any opposite
 * models already on screen. Selection helpers feed menus and state control, and the align and
 * stereotype operations capture the prior state in undo objects before changing anything. The
 * selection listener is attached only between notifyAdded and notifyRemoved.
 */
package view.scene

import java.awt.{Point, Rectangle}
import java.awt.dnd.DnDConstants
import javax.swing.JPopupMenu
import scala.collection.JavaConversions._

import org.netbeans.api.visual.action.{WidgetAction, MoveStrategy, ActionFactory}
import org.netbeans.api.visual.model.ObjectSceneEventType
import org.netbeans.api.visual.widget.{Widget}

import model._
import view.element._
import view.menu._
import view.provider.{ModelSelectProvider, SceneConnectProvider, MultiMoveProvider}
import view.{ActiveControl, FormAction}
import view.adaptor.{SceneAdaptor, SceneKeyEventAdaptor}
import operator.{Util, StateControl}
import StateControl._
import main.{Const, Main, Repository, Config}

/*
 * Elements in the Scene
 *  Node2Node Connect
 *  Node Move
 *
 * Element Add/Delete
 * Model Add/Delete
 *
 * Menu
 *
 */
class MainScene(val view: View)
  extends ModelScene with StateControl.Stateful with SceneAdaptor with SceneKeyEventAdaptor
  with XMarkViewTrait {

  /**
   * Popup menu rebuilt for each right-click through contextMenu, which passes the click point to
   * prepare.
   */
  val menu = new MainScenePopupMenu(this)

  // The mark gets its location before it is added, so the first layout already places it at
  // (40,40).
  mark.setPreferredLocation(new Point(40,40))
  addNode(mark)
  setLookFeel(new SceneLookFeel)
  this.validate

  // dragAction is a def, so this call builds the single adapter instance the scene uses.
  getActions.addAction(dragAction)

  /**
   * These providers are defs, so every call returns a fresh instance bound to this scene.
   */
  def selectProvider = new ModelSelectProvider(this)
  def connectProvider = new SceneConnectProvider(this)
  def multiMoveProvider = new MultiMoveProvider[Widget,Widget](this)
  /**
   * Picks the snapping strategy by widget type; any other widget gets a plain move action with no
   * snapping and no multi-move provider.
   */
  def moveAction(node: Widget) = {
    // model nodes snap by their center, memos and subjects by their top-left corner
    def modelNodeMoveStrategy = new MoveStrategy() {
      def locationSuggested(widget: Widget, originalLocation: Point, suggestedLocation: Point): Point =
        Util.adjustCenterPoint(widget.getBounds, suggestedLocation)
    }
    def viewElementMoveStrategy = new MoveStrategy() {
      def locationSuggested(widget: Widget, originalLocation: Point, suggestedLocation: Point): Point =
        Util.adjustTopLeftPoint(widget.getBounds, suggestedLocation)
    }
    node match {
      case mn: ModelNode => ActionFactory.createMoveAction(modelNodeMoveStrategy, multiMoveProvider)
      case mm: MemoWidget => ActionFactory.createMoveAction(viewElementMoveStrategy, multiMoveProvider)
      case sw: SubjectWidget => ActionFactory.createMoveAction(viewElementMoveStrategy, multiMoveProvider)
      case _ => ActionFactory.createMoveAction()
    }
  }

  private def dragAction: WidgetAction = new WidgetAction.Adapter {
    override def dragEnter(widget: Widget, event: WidgetAction.WidgetDropTargetDragEvent): WidgetAction.State =
      WidgetAction.State.CONSUMED
    // A model list is accepted only if none of its model ids is already in models. For example,
    // dragging ids a and b onto a scene holding b is rejected. An empty list is accepted, because
    // forall on an empty list is true.
    override def dragOver(widget: Widget, event: WidgetAction.WidgetDropTargetDragEvent): WidgetAction.State = {
      val transferable = event.getTransferable
      if (transferable.isDataFlavorSupported(Const.listFlavor)) {
        val (mdls, isEdit) = transferable.getTransferData(Const.listFlavor).asInstanceOf[(java.util.List[Model], Boolean)]
        if (mdls.forall{mdl => ! models.exists{_.id == mdl.id}}) WidgetAction.State.CONSUMED
        else WidgetAction.State.REJECTED
      } else if (transferable.isDataFlavorSupported(Const.iconFlavor)) WidgetAction.State.CONSUMED
      else WidgetAction.State.REJECTED
    }
    // Unknown flavors return CHAIN_ONLY here so other actions in the chain may still handle the
    // drop, whereas dragOver rejects them outright.
    override def drop(widget: Widget, event: WidgetAction.WidgetDropTargetDropEvent): WidgetAction.State = {
      val transferable = event.getTransferable
      if (transferable.isDataFlavorSupported(Const.listFlavor)) {
        val (mdls, isEdit) = transferable.getTransferData(Const.listFlavor).asInstanceOf[(java.util.List[Model], Boolean)]
        event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE)
        // The drop point is handed to movePoint before the loop, and nextPoint is then called once
        // for each added model.
        movePoint(event.getPoint)
        mdls.foreach{mdl => Repository.addModel(mdl, nextPoint, isEdit, false)}
        WidgetAction.State.CONSUMED
      } else if (transferable.isDataFlavorSupported(Const.iconFlavor)) {
        // The icon flavor carries a model type code and an edit flag; the new model is created at
        // the exact drop point.
        val (modelTyp, isEdit) = transferable.getTransferData(Const.iconFlavor).asInstanceOf[(Int, Boolean)]
        event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE)
        Repository.newModel(modelTyp, event.getPoint, isEdit)
        WidgetAction.State.CONSUMED
      } else WidgetAction.State.CHAIN_ONLY
    }
  }

  /**
   * Reacts to selection changes, but only while registered, from notifyAdded until notifyRemoved.
   */
  val listener = new MainSceneListener(this)

  /**
   * A selection count of 1 gives SelectedOne, more than 1 gives SelectedAny, and 0 gives
   * NoneSelected.
   */
  def selectedState = if (getSelectedObjects.size == 1) SelectedOne else if (getSelectedObjects.size > 1) SelectedAny else NoneSelected
  /**
   * The "only" predicates are false on an empty selection and true when every selected object has
   * the given type.
   */
  def isMemoOnly: Boolean =
    getSelectedObjects.size != 0 && getSelectedObjects.forall(_.isInstanceOf[MemoWidget])
  def isModelEdgeOnly: Boolean =
    getSelectedObjects.size != 0 && getSelectedObjects.forall(_.isInstanceOf[ModelEdge])
  def isModelNodeOnly: Boolean =
    getSelectedObjects.size != 0 && getSelectedObjects.forall(_.isInstanceOf[ModelNode])
  def isModelNode_EdgeOnly: Boolean =
    getSelectedObjects.size != 0 && getSelectedObjects.forall(wgt => wgt.isInstanceOf[ModelNode]||wgt.isInstanceOf[ModelEdge])
  def getSelectedWidgets: Seq[Widget] =
    getSelectedObjects.filter(_.isInstanceOf[Widget]).map(_.asInstanceOf[Widget]).toSeq
  /**
   * Returns the selected nodes plus mnOpt if it is not already among them. With selection [A,B],
   * Some(C) gives [A,B,C], Some(A) gives [A,B], and None gives [A,B]. The three getters below
   * follow the same rule.
   */
  def getSelectedModelNode(mnOpt: Option[ModelNode]): Seq[ModelNode] = {
    val nodes = getSelectedObjects.collect{case mn: ModelNode => mn}.toSeq
    mnOpt.map{mn => if(nodes.exists(_ == mn)) nodes else nodes :+ mn}.getOrElse{nodes}
  }
  def getSelectedMemoWidget(mwOpt: Option[MemoWidget]): Seq[MemoWidget] = {
    val memos = getSelectedObjects.collect{case mw: MemoWidget => mw}.toSeq
    mwOpt.map{mw => if (memos.exists(_ == mw)) memos else memos :+ mw}.getOrElse{memos}
  }
  def getSelectedSubjectWidget(swOpt: Option[SubjectWidget]): Seq[SubjectWidget] = {
    val sbjcts = getSelectedObjects.collect{case sw: SubjectWidget => sw}.toSeq
    swOpt.map{sw => if (sbjcts.exists(_ == sw)) sbjcts else sbjcts :+ sw}.getOrElse{sbjcts}
  }
  def getSelectedModelEdge(meOpt: Option[ModelEdge]): Seq[ModelEdge] = {
    val edges = getSelectedObjects.collect{case me: ModelEdge => me}.toSeq
    meOpt.map{me => if(edges.exists(_ == me)) edges else edges :+ me}.getOrElse{edges}
  }

  /**
   * Model nodes, memos and subjects are attached through the parent scene; any other widget goes
   * straight onto mainLayer.
   */
  override def attachNodeWidget(node: Widget) = {
    node match {
      case mn: ModelNode => super.attachNodeWidget(node)
      case mm: MemoWidget => super.attachNodeWidget(node)
      case sw: SubjectWidget => super.attachNodeWidget(node)
      case _ => mainLayer.addChild(node)
    }
    node
  }

  override def contextMenu(point: Point): JPopupMenu = menu.prepare(point)

  /**
   * With isNew and link drawing on, a link is created from the selected node, if there is one, and
   * no opposite edges are drawn. Otherwise, each shown opposite model gets an edge with that
   * opposite node as source and newNode as target.
   */
  def addNode(node: ModelNode, isNew: Boolean): ModelNode = {
    val newNode = super.addNode(node).asInstanceOf[ModelNode]
    if (isNew && Config.isDrawLink) {
      selectedNode.foreach{src => Repository.addLink(src, newNode)}
    } else {
	    Repository.findOppositModels(newNode.getModel).foreach{pair => 
				findModelNode(pair._1).foreach{mn => connectNode(mn, newNode, pair._2) }
			}
    }
    newNode
  }
  
  /**
   * Adding a memo validates the scene and marks the document dirty.
   */
  def addMemo(memo : Memo): MemoWidget ={
    val mw = new MemoWidget(memo, this)
    mw.setNote(memo.note)
    addNode(mw)
    validate
    Main.isDirty = true
    mw
  }

  def addSubject(sbjct: Subject): SubjectWidget = {
    val sw = new SubjectWidget(sbjct, this)
    addNode(sw)
    // Sent to the back so the subject sits behind the nodes and memos drawn over it.
    sw.bringToBack
    validate
    Main.isDirty = true
    sw
  }
  
  def connectNode(sourceNode: ModelNode, targetNode: ModelNode, link: Link): ModelEdge={
		/**
		 * Casting the source node's scene assumes it is a MainScene; any other scene type throws
		 * ClassCastException.
		 */
		val edge = ModelEdge.newModelEdge(sourceNode.getScene.asInstanceOf[MainScene], link)
    // The edge is added before its source and target are set, because the graph scene needs the
    // edge registered first.
    addEdge(edge);
    setEdgeSource(edge, sourceNode)
    setEdgeTarget(edge, targetNode)
		edge
  }

  def isSelectedOneNode: Boolean =
    // True only when exactly one object is selected and it is a ModelNode.
    getSelectedObjects.size == 1 && getSelectedObjects.head.isInstanceOf[ModelNode]
  /**
   * Also true for an empty selection, since forall holds vacuously.
   */
  def isSelectedMovables: Boolean = getSelectedObjects.forall{wgt => wgt.isInstanceOf[ModelNode] || wgt.isInstanceOf[MemoWidget] || wgt.isInstanceOf[SubjectWidget]}
  /**
   * Copies the nodes to an array before removing them so removal does not disturb the iteration;
   * only ModelNodes are removed, and memos and subjects stay.
   */
  def clearNodes = getNodes.toArray.withFilter(_.isInstanceOf[ModelNode]).foreach{ nd => removeNode(nd.asInstanceOf[ModelNode])}

  override def notifyAdded(): Unit = {
    // Registers the scene with ActiveControl and starts listening for selection changes;
    // notifyRemoved undoes both.
    ActiveControl.sceneSetup(this);
    addObjectSceneListener(listener, ObjectSceneEventType.OBJECT_SELECTION_CHANGED)
  }
  
  override def notifyRemoved(): Unit ={
    ActiveControl.sceneClose(this)
    removeObjectSceneListener(listener, ObjectSceneEventType.OBJECT_SELECTION_CHANGED)
  }
  
  /**copy ModelNode only*/
  def copyWidget(nodes: Seq[Widget]) : Seq[(Widget, Widget)] = {
    // Yields (original, copy) pairs only for ModelNodes whose model is not yet shown here. The
    // copy keeps the original's preferred location and is added with isNew false, so edges to
    // opposite nodes already shown are drawn.
    nodes.flatMap{wdgt =>
      wdgt match {
        case mn: ModelNode =>
          if(! findModelNode(mn.getModel).isEmpty) None
					else {
	          val node = ModelNode.newModelNode(mn.getModel, this, new Point(mn.getPreferredLocation.x, mn.getPreferredLocation.y))
	          addNode(node, false)
						Some((mn, node))
					}
        case _ => None
      }
    }
	}

  /**
   * Model nodes match on model equality, memos and subjects on id; findModelMemoWidget returns
   * every memo whose modelID is Some(modelID).
   */
  def findModelNode(mdl: Model): Option[ModelNode] = {
    getNodes.collectFirst{case mn: ModelNode if mn.getModel == mdl => mn}
  }
  def findMemoWidget(memo: Memo): Option[MemoWidget] = {
    getNodes.collectFirst{case mw: MemoWidget if mw.getMemo.id == memo.id => mw}
  }
  def findModelMemoWidget(modelID: String): Seq[MemoWidget] = {
    getNodes.collect{case mw: MemoWidget if mw.getMemo.modelID == Some(modelID) => mw}.toSeq
  }
  def findSubjectWidget(sbjct: Subject): Option[SubjectWidget] = {
    getNodes.collectFirst{case sw: SubjectWidget if sw.getSubject.id == sbjct.id => sw}
  }

  def toFitScale: Unit = {
    // Starting from a 1x1 rectangle at the origin keeps the size nonzero even with no nodes. The
    // bounds always include the origin.
    var rectangle = new Rectangle(0, 0, 1, 1)
    modelNodes.foreach{node =>
      rectangle = rectangle.union(node.convertLocalToScene(node.getBounds))
    }
    val dim = rectangle.getSize
		jScrollPane.foreach{scrl =>
	    val viewDim = scrl.getViewportBorderBounds.getSize
	    // Uses the smaller ratio so everything fits: content 800x400 in a 400x400 viewport gives
	    // min(0.5, 1.0) = 0.5. With no scroll pane, the zoom is left unchanged.
	    setZoomFactor(Math.min(viewDim.width.toFloat/dim.width, viewDim.height.toFloat/dim.height))
		}
    this.validate
  }
  
  def toNormalScale : Unit = {
    setZoomFactor(1.0)
    this.validate
  }

  /**aligh horizontal base on the node
   */
  def alignHorizontal(node: Widget): FormAction.UnDoData = {
    // A widget's vertical center. A reference at y=100 with height 40 has a center at 120, so a
    // widget at y=50 with height 20 (center 60) moves to y=110.
    def nodeHorizontal(wdgt: Widget): Int = (wdgt.getLocation.getY + wdgt.getBounds.getHeight/2).toInt
    val hztl = nodeHorizontal(node)
    // Positions are captured before any widget moves so undo can restore them.
    val undo = new UndoNodePoints(getSelectedWidgets, this)
    getSelectedWidgets.foreach{widget =>
      val pt = new Point(widget.getLocation.getX.toInt, widget.getLocation.getY.toInt + hztl - nodeHorizontal(widget))
      setWidgetLocation(widget, pt)
    }
    undo
  }
  /**aligh vertical base on the node
   */
  def alignVertical(node: Widget): FormAction.UnDoData = {
    // A widget's horizontal center; each selected widget shifts in x until its center matches the
    // reference widget's, and its y stays the same.
    def nodeVertical(wdgt: Widget): Int = (wdgt.getLocation.getX + wdgt.getBounds.getWidth/2).toInt
    val vtcl = nodeVertical(node)
    val undo = new UndoNodePoints(getSelectedWidgets, this)
    getSelectedWidgets.foreach{widget =>
      val pt = new Point(widget.getLocation.getX.toInt + vtcl - nodeVertical(widget), widget.getLocation.getY.toInt)
      setWidgetLocation(widget, pt)
    }
    undo
  }

  def assignStereotype(name: String, isNode: Boolean): UndoStereotype = {
    // Undo records the old stereotypes of every selected node and edge, even though isNode limits
    // the change to one kind.
    val selects = getSelectedWidgets.filter{elm => elm.isInstanceOf[ModelNode] || elm.isInstanceOf[ModelEdge]}.toSeq
    val undo = new UndoStereotype(selects, name, this)
    // Only the side effects matter; the mapped result is discarded. Each change fires Changed so
    // listeners on the model or link refresh.
    getSelectedWidgets.map{ elm => elm match {
      case mn: ModelNode if isNode =>
        mn.getModel.stereotype = name
        mn.getModel.fireStateChanged(Changed, mn.getModel)
        Some(mn)
      case me: ModelEdge if ! isNode =>
        me.link.stereotype = name
        me.getLink.fireStateChanged(Changed, me.getLink)
        Some(me)
      case _ => None
    }}
    undo
  }

  /**undo aligh horizontal/vertical*/
  class UndoNodePoints(selectWidgets: Seq[Widget], scene: MainScene) extends FormAction.UnDoData {
    /**
     * Only ModelNode, MemoWidget and SubjectWidget positions are recorded; other widgets get None
     * and are left where they are on undo.
     */
    val selects: Seq[Option[(Widget, Point)]] = selectWidgets.map{wdgt =>
      wdgt match {
        case mn: ModelNode => Some(mn, new Point(mn.getLocation))
        case mw: MemoWidget => Some(mw, new Point(mw.getLocation))
        case sw: SubjectWidget => Some(sw, new Point(sw.getLocation))
        case _ => None
      }
    }
    def name = "undo aligin"
    /**
     * Restores the recorded positions, then validates so the layout redraws.
     */
    def undo = {
      selects.foreach{ 
        case Some((wdgt, pos)) => scene.setWidgetLocation(wdgt, pos);
        case _ => ()
      }
      scene.validate
    }
  }

  /**undo for assign stereotype*/
  class UndoStereotype(selectWidgets: Seq[Widget], stereotype: String, scene: MainScene) extends FormAction.UnDoData {
    /**
     * Taken before assignStereotype writes anything, so each entry holds the stereotype to
     * restore.
     */
    val selects: Seq[Option[(Widget, String)]] = selectWidgets.map{wdgt =>
      wdgt match {
        case mn: ModelNode => Some((mn, mn.getModel.stereotype))
        case me: ModelEdge => Some((me, me.getLink.stereotype))
        case _ => None
      }
    }
    def name = "undo stereotype"
    def undo = {
      selects.foreach{ 
        case Some((node_edge, stereotype)) => 
          node_edge match {
            case mn: ModelNode => mn.getModel.setStereotype(stereotype)
            case me: ModelEdge => me.getLink.setStereotype(stereotype)
          }
        case None => ()
      }
      scene.validate
    }
  }

  def setupLinkName: Unit = {
    getEdges.foreach{e => e match {
      // Shows or hides every model edge's link name label according to the current config.
      case me: ModelEdge => me.linkNameNode.setVisible(Config.isDisplayLinkName)
      case _ => ()
    }}
    validate
  }

	/**
	 * Looks up the scroll pane by the view's name; toFitScale treats the result as optional.
	 */
	def jScrollPane = Main.frm.jScrollPaneAt(view.name)
}
