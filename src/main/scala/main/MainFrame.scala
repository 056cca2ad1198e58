/*
 * Builds the main window's layout and keeps `scenes`, a registry of `SceneDef` entries that each
 * tie a `MainScene` to its tab component and its satellite component. Scenes enter the registry
 * through `addScene` and leave through `removeScene` or `clear`, and every lookup and edit
 * searches only this registry. Model, link, memo and subject changes are applied to each
 * registered scene, and each scene is validated afterwards. `removeWidget` deletes the selection
 * in the current scene and returns an `UndoRemove` that can put the removed widgets back.
 */
package main

import java.awt.Toolkit
import java.awt.event.ActionEvent
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JScrollPane
import javax.swing.WindowConstants
import scala.collection.mutable.ArrayBuffer
import org.netbeans.api.visual.widget.Widget
import model.Model
import model.Link
import model.View
import model.ViewElement
import view.scene.MainScene
import view.element.ModelEdge
import view.element.ModelNode
import view.element.MemoWidget
import view.element.SubjectWidget
import view.FormAction.UnDoData
import view.sub_view._
import view.menu.MenuBarAction
import view.ActiveControl
import ModelInfo._
import operator._
class MainFrame extends JFrame {
  val (w,h) = ( 1200 , 800 );
  val screenSize = Toolkit.getDefaultToolkit.getScreenSize
  var selectedModelType: Int = ModelType.MAct
  /**
   * Kept in insertion order, so a lookup that matches more than one entry returns the earliest
   * one.
   */
  var scenes = ArrayBuffer[SceneDef]()
  // Runs during construction after the fields above, so `screenSize` is already set when `init`
  // reads it.
  init
  def init: this.type = {
    // With this setting, closing the window does not hide or dispose the frame on its own.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE)
    this.setTitle(Const.SystemName)
    // Centres the frame on screen, e.g. a 1920x1080 screen gives x = (1920-1200)/2 = 360 and y =
    // (1080-800)/2 = 140.
    this.setBounds((screenSize.width-w)/2, (screenSize.height-h)/2, w, h);
    this.setJMenuBar(MenuBarAction.menu);

    this.getContentPane.add( new Split(
      VBox(            
        HBox( IconButtonBox, VBox( ModelListHeaderBox, ModelListPanel ) ),
        SceneScaler,
        SatellitePanel ),
      ViewTabPane(ViewListBox) )
    )
    ActiveControl.setup
    SceneScaler.setEnabled(false)
    this
  }
  /**
   * Matches on the view name, so if two views share a name, the first registered scene wins.
   */
  def sceneAt( name:String ):Option[MainScene]
    = scenes.find( _.name == name ).map( _.scene )
  def sceneAt( cmp:JComponent):Option[MainScene]
    = scenes.find( _.visualSrlCmp == cmp ).map( _.scene )
  /**
   * Compares view ids rather than `View` objects.
   */
  def sceneByView( view:View ):Option[MainScene]
    = scenes.collectFirst { case d if d.scene.view.id == view.id => d.scene }
  /**
   * The cast throws a `ClassCastException` if the registered tab component is not a `JScrollPane`.
   */
  def jScrollPaneAt( name:String ):Option[JScrollPane]
    = scenes.find( _.name == name ).map( _.visualSrlCmp.asInstanceOf[JScrollPane] )
  def currentScene:Option[MainScene] = ViewTabPane.currentScene
  /**
   * The scene is placed in the tab pane and the satellite panel before it is registered, and the
   * view table is refreshed last so that it sees the new entry.
   */
  def addScene(viw:View) = {
    val scene = new MainScene(viw);
    scene.initKeyDispatch(scene);

    val scrlpn = ViewTabPane.addScene( viw, scene )
    val stlt = SatellitePanel.addSatellite( viw.name, scene )
    scenes +=  SceneDef( scene, scrlpn, stlt )
    ViewListBox.dataModel.fireTableDataChanged
    scene
  }  
  /**
   * Does nothing if no registered scene shows a view with this id.
   */
  def removeScene(viw:View): Unit = {
    scenes.find( _.scene.view.id == viw.id ).foreach { scn =>
      ViewTabPane.body.remove( scn.visualSrlCmp )
      SatellitePanel.remove( scn.strtCmp )
      scenes -= scn
      ViewListBox.dataModel.fireTableDataChanged
    }
  }
  
  /**
   * Adds an edge only in scenes that show both models, and returns the created edges. For example,
   * if three scenes are open and two of them hold both nodes, two edges are returned.
   */
  def addEdge( lmdl:Model, rmdl:Model, link:Link ) 
  = scenes.toSeq.map{ scn => 
    (scn.scene.findModelNode(lmdl) ,scn.scene.findModelNode(rmdl) ) match {
      case (Some(lmn), Some(rmn)) => { 
        val me = scn.scene.connectNode(lmn, rmn, link)
        scn.scene.validate()
        Some(me)
      }
      case _ => None
    }
  }.flatten

  /**
   * A given widget limits removal to that widget's kind, while `None` removes every selected kind.
   * The result is `None` when no scene is current. A widget of any other kind removes nothing, yet
   * the scene is still marked dirty and an empty `UndoRemove` is still returned.
   */
  def removeWidget( e:ActionEvent, widget:Option[Widget] ) = {
    import scala.collection.JavaConversions._
    Main.frm.currentScene.map{ scene =>
      val removedNodes = ArrayBuffer[Widget]()
      scene.getSelectedObjects()
      
      def ifModelNode( mnOpt:Option[ModelNode] ){
        val nodes = scene.getSelectedModelNode(mnOpt)
        nodes.foreach{ smn => scene.removeNodeWithEdges(smn) }
        removedNodes ++= nodes
      }
      def ifMemoWidget( mwOpt:Option[MemoWidget] ){
        val memos = scene.getSelectedMemoWidget(mwOpt)
        // One selected memo goes to the single-item delete and several go to the batch delete. The
        // subject and link helpers below follow the same pattern.
        if( memos.size == 1 ) Repository.deleteMemo( memos.head.getMemo )
        else if( memos.size > 1 ) Repository.deleteMemos( memos.map( _.getMemo ) )
        removedNodes ++= memos
      }
      def ifSubjectWidget( swOpt:Option[SubjectWidget] ){
        val sbjcts = scene.getSelectedSubjectWidget(swOpt)
        if( sbjcts.size == 1 ) Repository.deleteSubject( sbjcts.head.getSubject )
        else if( sbjcts.size > 1 ) Repository.deleteSubjects( sbjcts.map( _.getSubject ) )
        removedNodes ++= sbjcts
      }
      def ifModelEdge( meOpt:Option[ModelEdge] ){
        val links = scene.getSelectedModelEdge(meOpt)
        if( links.size == 1 ) Repository.deleteLinkWithConfirm( links.get(0).getLink )
        else if( links.size > 1 ) Repository.deleteLinkWithConfirm( links.map( _.getLink ) )
        removedNodes ++= links             
      }
      widget match {
        case Some( x:ModelNode ) => ifModelNode(Some(x))
        case Some( x:MemoWidget) => ifMemoWidget(Some(x))
        case Some( x:SubjectWidget) => ifSubjectWidget(Some(x))
        case Some( x:ModelEdge ) => ifModelEdge(Some(x))
        case Some( _ ) => 
        case None => {
          ifModelNode( None )
          ifMemoWidget( None )
          ifSubjectWidget( None )
          ifModelEdge( None )
        }
      }
      scene.validate
      Main.isDirty = true
      new UndoRemove( removedNodes, scene )
    }
  }

  /**
   * `toArray` copies the nodes, so removing nodes does not alter the collection being iterated.
   */
  def removeModelNode( model:Model ){  
    scenes.foreach{ scn =>
      scn.scene.getNodes.toArray.foreach { 
        case node:ModelNode if node.getModel == model => scn.scene.removeNodeWithEdges(node)
        case _ =>             
      }
      scn.scene.validate
    }    
  }
  def removeEdge( link:Link ): Unit = {
    scenes.toSeq.map{ scn => 
      scn.scene.getEdges.toArray.foreach{  
        case edge:ModelEdge if edge.link == link => scn.scene.removeEdge( edge )
        case _ =>           
      }
      scn.scene.validate
    }    
  }
  /**
   * Memo and subject widgets are matched on the id of the `ViewElement`.
   */
  def removeMemo_Subject(vElm:ViewElement) = {
    scenes.foreach{ scn =>
      scn.scene.getNodes.toArray.foreach { 
        case widget:MemoWidget if widget.getMemo.id == vElm.id => scn.scene.removeNode(widget)
        case widget:SubjectWidget if widget.getSubject.id == vElm.id => scn.scene.removeNode(widget)
        case _ =>             
      }
      scn.scene.validate
    }    
  }

  def selectModel(modelTyp: Int) {
    selectedModelType = modelTyp
    ModelListPanel.showModelList(modelTyp)
  }
  
  /**
   * The model type is reset inside the loop, so calling `clear` with no registered scenes leaves
   * `selectedModelType` unchanged.
   */
  def clear {
    scenes.foreach{ scn => 
      ViewTabPane.body.remove( scn.visualSrlCmp )
      SatellitePanel.remove( scn.strtCmp )
      IconButtonBox.currentModelType( ModelType.MAct  )
      selectModel( ModelType.MAct)      
    }
    scenes.clear
  }
  // Keeps a leading '*' on the title while there are unsaved changes
  def setDirtyMarkAtTitle(d: Boolean) {
    // Examples: with changes, "Foo" becomes "*Foo"; without changes, "*Foo" becomes "Foo"; calling
    // again with changes does not add a second star.
    if (d && this.getTitle.length == 0) {
      this.setTitle("*" + this.getTitle)
    } else if (d && this.getTitle.length > 0 && this.getTitle.charAt(0) != '*') {
      this.setTitle("*" + this.getTitle)
    } else if (!d && this.getTitle.length > 0 && this.getTitle.charAt(0) == '*') {
      this.setTitle(this.getTitle.substring(1))
    }
  }
  def redrawStereotype{
    scenes.foreach{ scndef =>
      val scn = scndef.scene
      import scala.collection.JavaConversions._
      scn.getNodes.foreach { 
        case node:ModelNode => node.resetStereotypeBG
        case _ =>
      }
      scn.getEdges.foreach { 
        case edge:ModelEdge => edge.resetStereotypeBG
        case _ =>
      }
    }    
  }
  
  /**
   * Nodes are re-added straight to the scene, while memos and subjects go back through
   * `Repository`. An edge is restored only if both endpoint models can still be found by id.
   */
  class UndoRemove(selectWidgets: Seq[Widget],scene:MainScene) extends UnDoData {  
    def name:String = "undo remove" 
    def undo = {
      selectWidgets.foreach { 
        case node:ModelNode => scene.addNode(node, false)
        case memo:MemoWidget => Repository.addMemo(memo.getMemo, scene.view)
        case subj:SubjectWidget => Repository.addSubject(subj.getSubject, scene.view)
        case edge:ModelEdge =>{
          val (fMdlNd, tMdlNd) =  (Repository.modelByID(edge.getLink.fromID),
                                   Repository.modelByID(edge.getLink.toID) )      
           (fMdlNd, tMdlNd) match {
             case (Some(fMdl), Some(tMdl))  => Repository.addLink(fMdl,tMdl,Some(edge.getLink))
             case _ =>
           }
        }
        case _ =>
      }
      scene.validate     
    } 
  }
  
}

/**
 * `setName` writes through to the view, so name lookups such as `sceneAt(name)` use the new name
 * at once.
 */
case class SceneDef( scene:MainScene, visualSrlCmp:JComponent, strtCmp:JComponent ){
  def name:String  = scene.view.name
  def setName(name:String):Unit = scene.view.name = name
}
