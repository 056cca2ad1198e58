/*
 * Shows a memo's note as a wrapped multiline label and keeps the widget and its Memo model in step
 * in both directions. The constructor copies text, line width, font, colour and location from the
 * memo, then installs a resize border and resize action. notifyAdded registers listeners on the
 * memo and on any source model found through modelID, and notifyRemoved drops them, so the two
 * must stay paired. Popup menu actions for colour, font style and font size act on every memo
 * widget that scene.getSelectedMemoWidget returns, not only this one.
 */
package view.element 
 
 
import java.awt.event.{ActionEvent }
import java.awt.{Dimension, Font, Point}
import javax.swing._
import org.netbeans.api.visual.action.ActionFactory._
import org.netbeans.api.visual.action.{ResizeProvider, WidgetAction}
import org.netbeans.api.visual.action.WidgetAction.State
import org.netbeans.api.visual.model.ObjectState
import org.netbeans.api.visual.widget.Widget
 
import main.{Main, Repository}
import model.{Memo, SMemo}
import operator.{StateControl, MenuMaker}
import scala.collection.JavaConversions._
import view.element.helper.{AlignMenu, CopyMoveMenu, ProxyResizeBorder}
import view.form.MemoForm
import view.scene.MainScene
 
//---------
 
/** Widget for Memo */ 
class MemoWidget (memo: Memo, scene: MainScene) 
  extends MultilineLabelWidget(scene, memo.bounds.getWidth.toInt) { 
  /**
   * Read once from the memo at construction; resizingFinished sets the line width directly and
   * leaves this field unchanged.
   */
  var width  = memo.bounds.getWidth.toInt 
  setLabel(memo.note) 
  setLineWidth(width) 
  setFont(new Font("DialogInput", memo.style, memo.size)) 
  setForeground(memo.color) 
  setPreferredLocation(memo.bounds.getLocation) 
 
  def setNote(str: String) = { 
    memo.note = str 
    setLabel(str) 
    // Marks the document as changed; returning the widget lets calls be chained.
    Main.isDirty = true 
    this 
  } 
  def getMemo = memo 
  def getNote = memo.note 
  def isSelected = scene.getSelectedObjects.exists(_ == this) 
  /**
   * True only when more than one object is selected and each is a ModelNode, MemoWidget or
   * SubjectWidget; two memos give true, a lone memo gives false.
   */
  def alignable = scene.getSelectedObjects.forall( wgt => 
    wgt.isInstanceOf[ModelNode] || 
    wgt.isInstanceOf[MemoWidget] || 
    wgt.isInstanceOf[SubjectWidget] 
  )  &&  scene.getSelectedObjects.size > 1 
 
  /**
   * Any widget that is not a MemoWidget gets an empty menu; the delete action passes this widget
   * rather than the matched one.
   */
  def iconMenu(widget: Widget): JPopupMenu = widget match { 
    case ww: MemoWidget => 
      val menu = MenuMaker.makeMenu(List( 
          (() => true, "edit memo", 
            (evt: ActionEvent) => { editMemo;    None } ), 
          MenuMaker.separator, 
          (() => true, "delete memo", 
            (evt: ActionEvent) => Main.frm.removeWidget(evt, Some(this)) ), 
          MenuMaker.separator, 
          (() => true, "color",  
            (evt: ActionEvent) => { changeColor; None } ), 
          MenuMaker.separator)) 
      menu.add( MenuMaker.makeSubMenu("Align", AlignMenu.alignMenu(this), true) ) 
      menu.addSeparator 
      // Steps of 2 from 8 to 32 inclusive give thirteen sizes: 8, 10, …, 32.
      val sizeItems = (8 to 32 by 2).map( no =>  
        ( 
          () => true, no.toString,  
          (evt: ActionEvent) => { changeSize(no); None } 
        )).toList 
      menu.add( MenuMaker.makeSubMenu("Font size", sizeItems, true) ) 
      val styleItems = List( 
        (() => true, "PLAIN",  (evt: ActionEvent) => { changeStyle(Font.PLAIN); None } ), 
        (() => true, "BOLD",   (evt: ActionEvent) => { changeStyle(Font.BOLD); None } ), 
        (() => true, "ITALIC", (evt: ActionEvent) => { changeStyle(Font.ITALIC); None } ) 
      ) 
      menu.add( MenuMaker.makeSubMenu("Font style",styleItems, true) ) 
      menu.addSeparator 
      // Both view submenus share the same enabled flag from existInSelected.
      menu.add(MenuMaker.makeSubMenu("Copy to View", 
        CopyMoveMenu.copyToMenu(scene), CopyMoveMenu.existInSelected(ww, scene)) ) 
      menu.add(MenuMaker.makeSubMenu("Move to View", 
        CopyMoveMenu.moveToMenu(scene), CopyMoveMenu.existInSelected(ww, scene)) ) 
      menu 
    case _ => MenuMaker.emptyMenu 
  } 
  def editMemo = new MemoForm(memo) 
  //------------ 
  // Listeners 
  //---------- 
  override def notifyAdded  { 
    //--- changing of memo.note 
    StateControl.when(memo, this, SMemo.NoteChanged) {
      mm => setLabel(memo.note)
    }
    //--- changing of source Model of this Memo 
    memo.modelID foreach {id => 
      // With a modelID but no model in the Repository, no listener is added; otherwise any model
      // change replaces the label with the model's note.
      Repository.modelByID(id) foreach{ model => 
        StateControl.when(model, this, StateControl.Changed)
          {mdl=> setLabel(model.note)}
      }
    }
  } 
  /**
   * Drops the listeners registered on the source model and on the memo in notifyAdded.
   */
  override def notifyRemoved  { 
    // The model is looked up again by ID, so removal reaches the same listener only while the ID
    // still resolves.
    memo.modelID foreach {id => 
      Repository.modelByID(id) foreach(_.removeFun(this)) 
    } 
    memo.removeFun(this)
  } 
  override def notifyStateChanged(previousState: ObjectState, state: ObjectState) =
    revalidate()
 
  /**
   * Only the stored location changes; the widget itself is positioned by the scene.
   */
  def notifyMoved(widget: MemoWidget, loc: Point) = memo.bounds.setLocation(loc) 
 
  def mouseClicked(event: WidgetAction.WidgetMouseEvent) = {  
    // A double click opens the editor and selects only this widget, consuming the event; other
    // clicks pass along the chain.
    if (event.getClickCount == 2) {  
      new MemoForm(memo)  
      scene.setSelectedObjects(java.util.Collections.singleton(this))  
      State.CONSUMED  
    }  
    else State.CHAIN_ONLY  
  }  
  //------------ 
  // Resiziable 
  //------------ 
  setBorder( new ProxyResizeBorder(this, 8, false) ) 
  // Restores the saved width and height as the preferred size.
  setPreferredSize(new Dimension(memo.bounds.getWidth.toInt, memo.bounds.getHeight.toInt)) 
  getActions.addAction( 
    createResizeAction(ProxyResizeBorder.resizeStrategy, resizeProvider)) 
 
  def resizeProvider = new ResizeProvider{ 
    def resizingStarted(widget: Widget) = {} 
    def resizingFinished(widget: Widget){ 
      Main.isDirty = true 
      setLineWidth(widget.getBounds.getWidth.toInt) 
      // getBounds is the widget's local rectangle, so the location is replaced with getLocation
      // before storing.
      memo.bounds = MemoWidget.this.getBounds 
      memo.bounds.setLocation(getLocation) 
      revalidate() 
    } 
  } 
 
  //------------ 
 
  def changeColor {
    // showDialog returns null on cancel, which Option turns into no change.
    Option(JColorChooser.showDialog( 
      null, "Choice of color", memo.color)) foreach{ clr => 
      for( mmWgt <- scene.getSelectedMemoWidget(Some(this))) { 
        mmWgt.setForeground(clr) 
        mmWgt.getMemo.color = clr 
      } 
    } 
  } 
  def changeStyle(style: Int) = { 
    for( mmWgt <- scene.getSelectedMemoWidget(Some(this))) { 
      // Every selected memo keeps its own size and takes the new style.
      mmWgt.setFont(mmWgt.getFont.deriveFont(style)) 
      mmWgt.getMemo.style = style 
    } 
  } 
  def changeSize(size: Int) = { 
    for( mmWgt <- scene.getSelectedMemoWidget(Some(this))) { 
      // deriveFont with a float keeps the style of each memo's own font.
      mmWgt.setFont(mmWgt.getFont.deriveFont(size.toFloat)) 
      mmWgt.getMemo.size = size 
    } 
  } 
 
}
