package view

import java.awt.event.ActionEvent

import operator.StateControl

/**
 * プログラム全体から参照されるメニューのアクションオブジェクト
 */
object FormAction extends StateControl.Stateful {
  /** undo用データ */
  var undoModel: Option[UnDoData] = None
  /**
   * UnDoの抽象クラス
   */
  abstract class UnDoData{
    /** UnDOするメニュー名 */
    def name:String
    /** UnDo実行メソッド */
    def undo:Unit
  }

  /**
   * 各メニューの実際の処理
   * @param e メニューアクションイベント
   * @param fun メニュー処理として実行する関数
   */
  def runMenuAction(e:ActionEvent, fun:(ActionEvent) => Option[UnDoData]) = {
    // The returned value replaces any earlier undo data, so a menu function returning None also
    // discards the previous undo.
    undoModel = fun(e)
    fireStateChanged(StateControl.Changed,this)
    this
  }
  /**
   * undo用データの変更
   * @param undoMdl 設定するundo用データ
   */
  def setUndoModel(undoMdl:Option[UnDoData]) = {
    undoModel = undoMdl
    fireStateChanged(StateControl.Changed,this)
    this
  }
  /** undoを実行する */
  def runUnDo = {
    undoModel foreach (_.undo)
    // Only one undo level is kept.
    setUndoModel(None)
    this
  }
}
