/*
 * Modal dialog for editing a memo's note in a wrapped, scrollable text area. The constructor fills
 * the text from the memo and shows the dialog, blocking until OK or Cancel disposes it. Only doOK
 * writes the text back and marks the application as changed, and okCancel records which button
 * closed it.
 */
package view.form

import java.awt.{BorderLayout, FlowLayout, Font}
import java.awt.event.{ActionEvent, ActionListener}
import javax.swing._
import main.{Config, Main}
import model.Memo
import operator.TestableConst

/**
 * メモフォームのクラス。
 * <br>
 * <br>
 * コンストラクタ。
 *
 * @param memo メモモデル
 */
class MemoForm(memo: Memo) extends JDialog(Main.frm, "Memo Form", true) {

  /** メモ入力欄 */
  val txtFld: JTextArea = new JTextArea {
    this.setName(TestableConst.NMFDL_NOTE)
    this.setLineWrap(true)
  }

  /** ラベル */
  val lbl: JLabel = new JLabel("") {
    this.setFont(new Font("\uff2d\uff33 \u30b4\u30b7\u30c3\u30af", Font.BOLD, 24))
  }

  /** OKキャンセルフラグ */
  var okCancel: Boolean = false

  /** OKボタン */
  val okBtn: JButton = new JButton("OK") {
    this.setName(TestableConst.NMFDL_OK)
    this.addActionListener(new ActionListener {
      def actionPerformed(e: ActionEvent): Unit = doOK
    })
  }
  /** キャンセルボタン */
  val cclBtn: JButton = new JButton("Cancel") {
    this.setName(TestableConst.NMFDL_CCL)
    this.addActionListener(new ActionListener {
      def actionPerformed(e: ActionEvent): Unit = dispose()
    })
  }
  val w = 700
  val h = 500
  this.setName(TestableConst.NMFDL_DLG)
  // Unlike the entity form, this reads Main.frm directly, so a main frame must exist before a memo
  // form is opened.
  this.setBounds(
    Main.frm.getLocation().getX.toInt + 200,
    Main.frm.getLocation().getY.toInt + 200, w, h
  )
  txtFld.setFont(Config.DEFAULT_FONT)
  this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE)
  txtFld.setText(memo.note)
  this.getContentPane.setLayout(new BorderLayout())
  this.getContentPane.add(new JScrollPane(txtFld), BorderLayout.CENTER)
  // btnPanel builds a new panel on each call; it is called once here, after the label and buttons
  // exist.
  this.getContentPane.add(btnPanel, BorderLayout.SOUTH)
  this.setVisible(true)

  /**
   * OKイベント処理。メモの変更を元モデルに反映して終了する。
   */
  def doOK: Unit = {
    okCancel = true
    memo.setNote(txtFld.getText)
    // Flags unsaved changes even when the text was left as it was.
    Main.isDirty = true
    this.dispose()
  }

  /**
   * ボタンパネル
   *
   * @return ボタンパネル
   */
  def btnPanel: JPanel = {
    val pnl: JPanel = new JPanel()
    pnl.setLayout(new FlowLayout(FlowLayout.RIGHT))
    pnl.add(lbl)
    pnl.add(okBtn)
    pnl.add(cclBtn)
    pnl
  }
}
