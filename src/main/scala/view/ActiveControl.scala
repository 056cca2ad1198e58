/*
 * Connects selection and change events to the enabling and disabling of menu items, toolbar
 * controls and list buttons. Every hook is registered with StateControl.when as source, owner,
 * event and handler. setup registers the app-wide hooks once, with this object as owner.
 * sceneSetup and viewSetup add hooks owned by the scene or view, and sceneClose and viewClose
 * remove them through removeFun. A selection in a model list or a diagram runs through
 * selectModelOne, selectModelAny or noneSelectModel into selectModelBoth, which copies it to the
 * other side.
 */
package view

import scala.collection.JavaConversions.asScalaSet

import operator.StateControl
import operator.StateControl._
import model.Model
import main.Main.frm
import view.element.ModelNode
import view.menu.MenuBarAction._
import view.scene.MainScene
import view.sub_view.ModelListHeaderBox
import view.sub_view.ModelListPanel
import view.sub_view.SceneScaler
import view.sub_view.ViewListBox
import view.sub_view.ViewTabPane
import main.ModelInfo
import main.Config

/** メイン画面のアクティブ変化を行う */
object ActiveControl {

  /** モデルリストとダイアグラムの選択を同期中であることを示すフラグ */
  var selectionSync = false

  /** koアイテム生成と同時に初期化し、一度だけ行うための処理 */
  def setup {
    import StateControl._
    //
    // ModelList
    ModelInfo.modelListsDef foreach { mdlVal =>
      // Each model list in modelListsDef gets the same three selection handlers that sceneSetup
      // gives each scene.
      when(mdlVal.list, this, SelectedOne)(selectModelOne)
      when(mdlVal.list, this, SelectedAny)(selectModelAny)
      when(mdlVal.list, this, NoneSelected)(noneSelectModel)
    }

    //
    // ViewTabPane
    when(ViewTabPane, this, ViewTabPane.SelectedScene) { statefl => selectScene }
    when(ViewTabPane, this, ViewTabPane.SelectedView) { statefl => selectViewList }

    //
    // ViewListBox
    when(ViewListBox.table, this, SelectedOne) { statefl => selectView }
    when(ViewListBox.table, this, NoneSelected) { statefl => noneSelectView }
    // The source is ignored; any ViewChanged event rebuilds the stereotype menu.
    when(ViewListBox, this, ViewListBox.ViewChanged) { (_: Stateful) => buildViewStereotypeMenu }

    // ModelList
    when(ModelListPanel, this, SelectedOne)(selectModelChange)

    //
    // Config
    when(Config, this, Config.DisplayLinkNameChanged)(configDLNChanged)

    //
    // FormAction
    when(FormAction, this, Changed)(undoChanged)
  }

  /**
   * 個々のダイアグラムのセットアップを行う。
   * スコープはダイアグラムが追加されるタイミングで起動し、ダイアグラムの終了とともに終了する。
   */
  def sceneSetup(scene: MainScene) {
    import StateControl._
    // The scene is the owner of these hooks so that sceneClose can drop them with
    // removeFun(scene). On a view change, the tab is retitled, the tab list is rebuilt and the
    // view table is refreshed.
    when(scene.view, scene, Changed) { vw: Stateful =>
      ViewTabPane.setTabTitle(scene.view.name, scene.getView.getParent.getParent)
      ViewTabPane.body.rebuildTab(ViewAll)
      ViewListBox.dataModel.fireTableDataChanged
    }
    // Diagram selections use the model-list handlers, so a pick in a scene reaches the model list
    // through selectModelBoth.
    when(scene, scene, SelectedOne)(selectModelOne)
    when(scene, scene, SelectedAny)(selectModelAny)
    when(scene, scene, NoneSelected)(noneSelectModel)
  }

  /** シーンの終了処理 */
  def sceneClose(scene: MainScene) {
    // This clears the hooks that sceneSetup registered under the scene as owner, both those on
    // scene.view and those on the scene itself.
    scene.view.removeFun(scene)
    scene.removeFun(scene)
  }

  /**
   * スーパービューの追加時に呼ばれる
   */
  def viewSetup(view: model.View) {
    // The view is its own owner here, and viewClose passes that same view to removeFun.
    StateControl.when(view, view, StateControl.Changed) { _: Stateful =>
      buildViewStereotypeMenu
    }
  }

  /**
   * スーパービューの終了時に呼ばれる
   */
  def viewClose(view: model.View) {
    view.removeFun(view)
  }

  /** ModelListPanelのリスト選択とダイアグラムノードの選択を同期する */
  def selectModelBoth(slctMdl: Seq[Model], stateful: Stateful) {
    // Selecting items in the list or nodes in the diagram fires new selection events that lead
    // back here. While the flag is set, the nested call returns at once, so the two sides do not
    // echo each other forever.
    if (selectionSync) return
    selectionSync = true

    ModelListPanel.selectItems(slctMdl)
    ViewTabPane.selectNodes(slctMdl, stateful)

    selectionSync = false
  }

  /** シーン選択時の状態変化 */
  def selectScene {
    //Menu
    addItems.foreach(_.foreach(_.setEnabled(true)))
    // The handler expects a current scene, because get fails when currentScene is None.
    val scene = frm.currentScene.get
    val selectsize = scene.getSelectedObjects.size
    // Arrow items are enabled only when exactly one object is selected and it is a single node.
    arrowItems.foreach(_.foreach { x => x.setEnabled(selectsize == 1 && scene.isSelectedOneNode) })
    edtNdItm.setEnabled(selectsize == 1)
    rmvNdItm.setEnabled(selectsize > 0)
    // Toolbar
    SceneScaler.setEnabled(true)
    SceneScaler.adjustSlide(scene.getZoomFactor)
    // ModelList
    ModelListPanel.currentList.repaint()
  }
  /** ビュー選択時の状態変化 */
  def selectViewList {
    // Showing the view list leaves no active diagram, so the add, arrow, edit and remove items and
    // the zoom slider are all turned off.
    addItems.foreach(_.foreach(_.setEnabled(false)))
    arrowItems.foreach(_.foreach { _.setEnabled(false) })
    edtNdItm.setEnabled(false)
    rmvNdItm.setEnabled(false)
    SceneScaler.setEnabled(false)
    ModelListPanel.currentList.repaint()

  }
  /**
   * This is paired with noneSelectView: a selected row enables delete, up and down, and no
   * selection disables all three.
   */
  def selectView {
    ViewListBox.delBtn.setEnabled(true)
    ViewListBox.upBtn.setEnabled(true)
    ViewListBox.dwnBtn.setEnabled(true)
  }
  def noneSelectView {
    ViewListBox.delBtn.setEnabled(false)
    ViewListBox.upBtn.setEnabled(false)
    ViewListBox.dwnBtn.setEnabled(false)
  }
  /** モデルリストの選択数に応じてヘッダの状態を変更する */
  def selectModelChange(statefl: Stateful) = {
    // For example, 0 selected indices leads to the none case, 1 to the single case, and 3 to the
    // many case.
    ModelListPanel.currentList.getSelectedIndices.size match {
      case n if 1 > n => adjustNoneSelectModelListHeader(statefl)
      case 1 => adjustSelectOneModelListHeader(statefl)
      case _ => adjustSelectAnyModelListHeader(statefl)
    }
  }

  /** 一つのモデルが選択された場合の処理 */
  def selectModelOne(source: Stateful) {
    // Menu items change only when the source is the scene on screen, so events from scenes in
    // background tabs leave the menu as it is.
    adjustSelectOneModelListHeader(source)
    source match {
      case scene: MainScene =>
        if (frm.currentScene.exists(_ == source)) {
          arrowItems.foreach(_.foreach { _.setEnabled(scene.isSelectedMovables) })
          edtNdItm.setEnabled(true)
          rmvNdItm.setEnabled(true)
        }
      case _ =>
    }
    val mdls = source match {
      case scene: MainScene =>
        // Only ModelNode objects are kept, so other selected diagram objects do not count, and
        // mdls can be shorter than the selection.
        scene.getSelectedObjects.filter(_.isInstanceOf[ModelNode])
          .map(_.asInstanceOf[ModelNode].getModel).toSeq
      case list: javax.swing.JList[_] =>
        (list.getSelectedIndices map { list.getModel.getElementAt(_).asInstanceOf[Model] }).toSeq
      case _ => Seq.empty
    }
    selectModelBoth(mdls, source)
  }

  /** 複数のモデルが選択された場合の処理 */
  def selectModelAny(source: Stateful) {
    // With several models selected, edit is turned off but remove stays on.
    adjustSelectAnyModelListHeader(source)
    frm.currentScene foreach { scn =>
      if (scn == source) {
        arrowItems.foreach(_.foreach { _.setEnabled(scn.isSelectedMovables) })
        edtNdItm.setEnabled(false)
        rmvNdItm.setEnabled(true)
      }
    }
    val mdls = source match {
      case scene: MainScene =>
        scene.getSelectedObjects.filter(_.isInstanceOf[ModelNode])
          .map(_.asInstanceOf[ModelNode].getModel).toSeq
      case list: javax.swing.JList[_] =>
        (list.getSelectedIndices map { list.getModel.getElementAt(_).asInstanceOf[Model] }).toSeq
      case _ => Seq.empty
    }
    selectModelBoth(mdls, source)
  }
  /**
   * モデル選択が外れた時の処理
   * ここでモデル選択が外れたというのは選択されたモデルが0個になった場合のみを表す。
   */
  def noneSelectModel(source: Stateful) {
    adjustNoneSelectModelListHeader(source)
    if (frm.currentScene.exists(_ == source)) {
      arrowItems.foreach(_.foreach { _.setEnabled(false) })
      edtNdItm.setEnabled(false)
      rmvNdItm.setEnabled(false)
    }
    source match {
      // Only scenes and lists clear the selection on the other side; any other source only updates
      // the header and menu.
      case _: MainScene | _: javax.swing.JList[_] =>
        selectModelBoth(Seq.empty, source)
      case _ =>
    }
  }

  /** 現在選択中のモデルリストに応じて更新ボタンの状態を変更する */
  private def adjustSelectOneModelListHeader(source: Stateful) {
    // Header buttons follow only the list on screen or the panel itself, and events from hidden
    // lists are ignored.
    val list = ModelListPanel.currentList
    if (list == source || ModelListPanel == source) {
      ModelListHeaderBox.upBtn.setEnabled(true)
      ModelListHeaderBox.dwnBtn.setEnabled(true)
      ModelListHeaderBox.dltBtn.setEnabled(true)
      ModelListHeaderBox.edtBtn.setEnabled(true)
    }
  }
  /**
   * With a multiple selection only delete stays enabled, because up, down and edit need exactly
   * one item.
   */
  private def adjustSelectAnyModelListHeader(source: Stateful) {
    val list = ModelListPanel.currentList
    if (list == source || ModelListPanel == source) {
      ModelListHeaderBox.upBtn.setEnabled(false)
      ModelListHeaderBox.dwnBtn.setEnabled(false)
      ModelListHeaderBox.dltBtn.setEnabled(true)
      ModelListHeaderBox.edtBtn.setEnabled(false)
    }
  }
  private def adjustNoneSelectModelListHeader(source: Stateful) {
    val list = ModelListPanel.currentList
    if (list == source || ModelListPanel == source) {
      ModelListHeaderBox.upBtn.setEnabled(false)
      ModelListHeaderBox.dwnBtn.setEnabled(false)
      ModelListHeaderBox.dltBtn.setEnabled(false)
      ModelListHeaderBox.edtBtn.setEnabled(false)
    }
  }

  //
  // Config
  def configDLNChanged(source: Stateful) {
    // Every open scene redraws its link labels to follow the new display setting.
    frm.scenes.foreach(scndef => scndef.scene.setupLinkName)
  }
  //
  // FormAction
  def undoChanged(source: Stateful) {
    // The undo button shows the name of the model that undo would restore. With nothing to undo,
    // it goes back to the label "undo" and is disabled.
    FormAction.undoModel match {
      case Some(undoMdl) =>
        undoBtn.setText(undoMdl.name)
        undoBtn.setEnabled(true)
      case None =>
        undoBtn.setText("undo")
        undoBtn.setEnabled(false)
    }
  }
}
