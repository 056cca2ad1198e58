/*
 * Modal dialog for editing the name, note and stereotype of an entity, with a model-type selector
 * added only when the entity is a Model. The constructor builds the form, loads the entity's
 * current values and shows the dialog, which blocks until it is disposed; okCancel then tells the
 * caller whether OK was pressed. doOK, reached from the OK button or from Ctrl+Enter in the name
 * field, writes the fields back, switches the model type through changeModel when it differs,
 * fires a Changed event and closes.
 */
package view.form

import java.awt.{BorderLayout, FlowLayout, GridBagLayout}
import java.awt.event.{ActionEvent, ActionListener, ItemEvent, ItemListener}
import java.awt.event.KeyEvent.VK_ENTER

import javax.swing.{JButton, JComboBox, JDialog, JLabel, JPanel, JScrollPane, JTextArea, JTextField}
import javax.swing.border.EmptyBorder
import operator.StateControl.Changed
import operator.{FormUtility, TestableConst}
import main.{Main, Repository, Resource}
import main.Repository.{changeModel, edgeStereotypes}
import main.ModelInfo.{InitModelVal, modelListsDef}
import model.{Entity, Link, Model, View}

/**
  * モデル、ビュー、リンクのフォームクラス。
  * @param title ダイアログのタイトル
  * @param ent エンティティ
  */
class EntityForm(title: String, ent: Entity) extends JDialog(Main.frm, title, true) {
  val w = 700
  val h = 400
  val form: JPanel = new JPanel()
  this.setName(TestableConst.NEF_DLG)
  this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE)
  this.getContentPane.setLayout(new BorderLayout())
  this.getContentPane.add(form, BorderLayout.CENTER)
  form.setLayout(new GridBagLayout())
  var okCancel: Boolean = false
  val formUtility: FormUtility = new FormUtility

  val name: JTextField = new JTextField {
    this.setName(TestableConst.NEF_NAME)
    this.addKeyListener(new java.awt.event.KeyAdapter() {
      override def keyReleased(e: java.awt.event.KeyEvent) {
        if (e.getKeyCode == VK_ENTER) {
          // Ctrl+Enter in the name field confirms the form like the OK button; plain Enter does
          // nothing here.
          if (e.isControlDown) doOK
        }
      }
    })
  }

  // The check program in the companion object opens this dialog before any main frame exists.
  val frmLoc = Option(Main.frm).map(_.getLocation()).getOrElse(new java.awt.Point())
  // Places the dialog 200 pixels right of and below the main frame's corner, or at (200, 200) when
  // there is no frame.
  setBounds(frmLoc.x + 200, frmLoc.y + 200, w, h)

  val note: JTextArea = new JTextArea() {
    this.setLineWrap(true)
    this.setName(TestableConst.NEF_NOTE)
  }
  val scrl = new JScrollPane(note)
  /**
   * Editable, so a stereotype not in the list can be typed; the list comes from stereotypes,
   * chosen by entity kind.
   */
  val stereotype: JComboBox[String] = new JComboBox(stereotypes) {
    this.setName(TestableConst.NEF_STEREOTYPE)
    this.setEditable(true)
  }
  val modelBox: JComboBox[InitModelVal] = new JComboBox(modelListsDef.toArray) {
    this.setName(TestableConst.NEF_MDL)
  }

  formUtility.addLabel("Name: ", form)
  formUtility.addLastField(name, form)
  formUtility.addLabel("Note: ", form)
  formUtility.addLastField(scrl, form, formUtility.middleConstraints)
  formUtility.addLabel("Stereotype: ", form)
  formUtility.addLastField(stereotype, form)
  form.setBorder(new EmptyBorder(2, 2, 2, 2))

  setupTitleIcon

  // Keeps the window icon in step with the chosen model type; setting the selected index below
  // also fires this when the index changes.
  modelBox.addItemListener(new ItemListener {
    def itemStateChanged(e: ItemEvent): Unit = setupTitleIcon
  })

  val buttons: JPanel = new JPanel() {
    this.setLayout(new FlowLayout() {
      this.setAlignment(FlowLayout.RIGHT)
    })
    ent match {
      // The model selector only appears for Model entities, preselected to the entry whose
      // modelType matches the model's current type.
      case m: Model => this.add(modelBox)
        modelBox.setSelectedIndex(modelListsDef.indexWhere(_.modelType == m.modelType))
      case _ =>
    }
    // Blank label used as a spacer between the model selector and the buttons.
    this.add(new JLabel("                      "))
    this.add(new JButton("OK") {
      this.setName(TestableConst.NEF_OK)
      this.addActionListener(new ActionListener {
        def actionPerformed(e: ActionEvent): Unit = doOK
      })
    })
    this.add(new JButton("Cancel") {
      this.setName(TestableConst.NEF_CCL)
      this.addActionListener(new ActionListener {
        def actionPerformed(e: ActionEvent): Unit = dispose()
      })
    })
  }
  this.getContentPane.add(buttons, BorderLayout.SOUTH)

  name.setText(ent.name)
  note.setText(ent.note)
  // Because the combo box is editable, a stored stereotype missing from the list still shows as
  // its text.
  stereotype.setSelectedItem(ent.stereotype)
  // The dialog is modal, so this call returns only after OK or Cancel disposes it.
  this.setVisible(true)

  /**
    * モデルのステレオタイプを取得する
   * @return ステレオタイプ配列
   */
  def stereotypes: Array[String] = ent match {
    // The leading empty entry lets the user choose no stereotype; for example two repository
    // stereotypes give a three-item list.
    case m: Model => Array("") ++ Repository.stereotypes.map(_.name)
    case _: Link => Array("") ++ edgeStereotypes.map(_.name)
    // Other entity kinds get an empty list but can still type a value.
    case _ => Array()
  }

  /**
   * タイトルアイコンをモデルに設定する
   */
  def setupTitleIcon: Unit = {
    ent match {
      // Models show the icon for the type currently chosen in modelBox, views a fixed view icon,
      // and other kinds keep the default.
      case _: Model => setIconImage(Resource.iconImg(selectedModelType))
      case _: View => setIconImage(Resource.viewImg)
      case _ =>
    }
  }

  /**
    * OKのイベント処理。フォームでのユーザーの設定処理を行う。
    */
  def doOK: Unit = {
    // Marks the dialog as confirmed so the caller can tell OK from Cancel after the modal call
    // returns.
    okCancel = true
    ent.setName(name.getText())
    ent.setNote(note.getText())
    // The cast relies on the selected item, listed or typed, being a String.
    ent.setStereotype(stereotype.getSelectedItem.asInstanceOf[String])
    ent match {
      // changeModel is called only when the type actually changed, so confirming with the same
      // type leaves the model in place.
      case m: Model if m.modelType != selectedModelType =>
        changeModel(m, selectedModelType)
      case _ =>
    }
    // The Changed notification goes out after all fields are set, so listeners see the final
    // state.
    ent.fireStateChanged(Changed, ent)
    dispose()
  }

  /**
    * 選択されたモデル種別を取得する
   *
    * @return モデル種別
    */
  def selectedModelType: Int = modelBox.getSelectedItem.asInstanceOf[InitModelVal].modelType
}

/**
  *  テスト用
  */
object EntityForm {
  /**
   * Opens the form on an empty View, so no model selector is shown and the view icon is used.
   */
  def main(args: Array[String]): Unit = new EntityForm("View Define", new View("", "", ""))
}
