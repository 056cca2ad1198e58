/*
 * Copies or moves the selected model nodes, memos and subjects of one scene into another scene of
 * the main frame, and returns undo records for each transfer. The menu builders pair every other
 * scene's name with an action that runs the transfer from the scene the menu was built for. A copy
 * leaves the source as it was; a move copies first, then removes the originals from the source.
 * Both transfers set Main.isDirty and clear the source selection later on the Swing event thread.
 */
package view.element.helper

import java.awt.event.ActionEvent
import javax.swing.SwingUtilities

import scala.collection.JavaConversions._

import main.{Main, Repository}
import org.netbeans.api.visual.widget.Widget
import view.FormAction.UnDoData
import view.element.{MemoWidget, ModelNode, SubjectWidget}
import view.scene.{MainScene, ModelScene}

/** Helper for Node Edge copy/move to other view
  */
object CopyMoveMenu {

  /**
   * True when the widget is among the scene's selected objects, compared with ==.
   */
  def existInSelected(widget: Widget, scene: ModelScene): Boolean =
    scene.getSelectedObjects.exists(_ == widget)

  /**
    * Create Copy to other view Menu List
    * @param scene this view
    * @return (enable, menu-title, action)
    */
  def copyToMenu(scene: MainScene): List[((() => Boolean), String, ActionEvent => Some[UnDoCopyTo])] = {
    // Each scene other than the given one becomes one entry whose enable check always returns
    // true; with a single scene the list is empty.
    Main.frm.scenes
      .filter(scndef => scndef.scene != scene)
      .map(scndef => ((() => true), scndef.name, (evt: ActionEvent) =>
        Some(doCopySelectedNode2View(scndef.scene, scene))))
      .toList
  }

  /**
   * Undo deletes from the target scene only the widgets that the copy created there.
   */
  class UnDoCopyTo(tgtSelects: Seq[Widget], tgtScn: MainScene) extends UnDoData {
    def name: String = "undo copy to"
    def undo: Unit = {
      tgtSelects.foreach{ _ match {
        // Removing a node also removes its edges in the target scene.
        case node: ModelNode   => tgtScn.removeNodeWithEdges(node)
        case mw: MemoWidget    => Repository.deleteMemo(mw.getMemo, tgtScn.view)
        case sw: SubjectWidget => Repository.deleteSubject(sw.getSubject, tgtScn.view)
        // Widgets of any other kind are skipped.
        case _                 =>
      }}
      tgtScn.validate()
    }
  }

  /** 選択されているノードをコピーし、対象Viewへ貼り付ける
    *
    * @param tgtScn 対象のView(Scene)
    * @param srcScn コピー元のScene
    */
  def doCopySelectedNode2View(tgtScn: MainScene, srcScn: MainScene): UnDoCopyTo = {
    // copy nodes
    val selects: Seq[Widget] =
      // copyWidget yields pairs; the second element is the new widget in the target, as the unzip
      // in the move method also shows.
      tgtScn.copyWidget(srcScn.getSelectedModelNode(None)).map(_._2)
    // memo
    val selMemos = (for (memo <- srcScn.getSelectedMemoWidget(None)) yield {
      // addMemo returns an Option, and collect drops the None results, so the undo record lists
      // only memos that were actually added.
      Repository.addMemo(memo.getMemo.copy2, tgtScn.view)
    }).collect { case Some(mw) => mw }
    // subject
    val selSbjs = (for (sbjct <- srcScn.getSelectedSubjectWidget(None)) yield {
      Repository.addSubject(sbjct.getSubject.copy2, tgtScn.view)
    }).collect { case Some(sw) => sw }
    // The selection has already been read above, and clearing it is deferred anyway by
    // cancelSelectedWidget.
    cancelSelectedWidget(srcScn)
    Main.isDirty = true

    new UnDoCopyTo( selects ++ selMemos ++ selSbjs, tgtScn)
  }

  /**
   * Undo first deletes the copies from the target, then puts the original widget objects back into
   * the source scene.
   */
  class UnDoMoveTo(srcSelects: Seq[Widget], srcScn: MainScene, tgtSelects: Seq[Widget], tgtScn: MainScene) extends UnDoData {
    def name: String = "undo move to"

    def undo: Unit = {
      tgtSelects.foreach{ _ match {
        case node: ModelNode   => tgtScn.removeNodeWithEdges(node)
        case mw: MemoWidget    => Repository.deleteMemo(mw.getMemo, tgtScn.view)
        case sw: SubjectWidget => Repository.deleteSubject(sw.getSubject, tgtScn.view)
        case _                 =>
      }}
      srcSelects.foreach{ _ match {
        // Removed nodes are added back to the source scene with the flag false.
        case node: ModelNode   => srcScn.addNode(node, false)
        case mw: MemoWidget    => Repository.addMemo(mw.getMemo, srcScn.view)
        case sw: SubjectWidget => Repository.addSubject(sw.getSubject, srcScn.view)
        case _                 =>
      }}
      srcScn.validate()
      tgtScn.validate()
    }
  }

  /**
    * Create Move to other view Menu List
    * @param scene this view
    * @return (enable, menu-title, action)
    */
  def moveToMenu(scene: MainScene): List[((() => Boolean), String, ActionEvent => Some[UnDoMoveTo])] = {
    Main.frm.scenes
      .filter(scndef => scndef.scene != scene)
      .map(scndef => ((() => true), scndef.name, (evt: ActionEvent) =>
        Some(doMoveSelectedNode2View(scndef.scene, scene))))
      .toList
  }

  /** 選択されているノードを対象Viewへ移動する
    *
    * @param tgtScn 対象のView(Scene)
    * @param srcScn 移動される元のScene
    */
  def doMoveSelectedNode2View(tgtScn: MainScene, srcScn: MainScene): UnDoMoveTo = {
    // ModelNode
    val (movedSrcNodes, movedTgtNodes) =
      // Unzip splits the pairs into the source nodes and their copies in the target, in matching
      // order.
      tgtScn.copyWidget(srcScn.getSelectedModelNode(None)).unzip
    // MemoWidget
    val (movedSrcMemos, movedTgtMemos) = {
      val x = for (memo <- srcScn.getSelectedMemoWidget(None)) yield {
        val optMw = Repository.addMemo(memo.getMemo.copy2, tgtScn.view)
        // A memo stays paired with its copy only when the add succeeded, so a memo that failed to
        // copy is not deleted from the source below.
        if (optMw.isDefined) Some((memo, optMw.get)) else None
      }
      x.collect { case Some((srcEdt, tgtWdt)) => (srcEdt, tgtWdt) }.unzip
    }
    // SubjectWidget
    val (movedSrcSbjs, movedTgtSbjs) = {
      val x = for (sbjct <- srcScn.getSelectedSubjectWidget(None)) yield {
        val optSw = Repository.addSubject(sbjct.getSubject.copy2, tgtScn.view)
        if (optSw.isDefined) Some((sbjct, optSw.get)) else None
      }
      x.collect { case Some((srcEdt, tgtWdt)) => (srcEdt, tgtWdt) }.unzip
    }
    // remove moved elements from source scene
    movedSrcNodes.foreach{ node => srcScn.removeNodeWithEdges(node) }
    movedSrcMemos.foreach{ memo => Repository.deleteMemo(memo.getMemo, srcScn.view)}
    movedSrcSbjs.foreach{ sbjct => Repository.deleteSubject(sbjct.getSubject, srcScn.view)}
    cancelSelectedWidget(srcScn)
    Main.isDirty = true

    // Both lists keep the same order (nodes, memos, subjects), which the undo relies on to restore
    // each kind.
    new UnDoMoveTo( movedSrcNodes ++ movedSrcMemos ++ movedSrcSbjs, srcScn,
                    movedTgtNodes ++ movedTgtMemos ++ movedTgtSbjs, tgtScn)
  }

  private def cancelSelectedWidget(scn: ModelScene): Unit = {
    // The reset to an empty set runs on the event thread after the current handler returns.
    SwingUtilities.invokeLater(new Runnable{
      def run() = scn.setSelectedObjects(java.util.Collections.emptySet())
    })
  }
}
