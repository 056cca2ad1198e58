/*
 * Keeps the diagram's data in memory and applies every edit to it: models sit in one Swing list
 * model per model type, next to views, links, stereotypes, and the memos and subjects each view
 * holds. Add and delete methods change these collections, apply the same change to the main
 * frame's scenes and set Main.isDirty. Most deletes first ask the user in a yes/no dialog.
 * initFromFile and initialize rebuild everything from a deserialized package, and makePackage goes
 * the other way, first copying node positions from the scenes into the views. Model IDs come from
 * the highest number used so far in each type, and the renumbering methods rewrite references in
 * links, locations and memos when IDs change.
 */
package main

import java.awt.{Color, Point, Rectangle}
import java.io.File
import javax.swing.{DefaultListModel, ImageIcon, JOptionPane}
import javax.xml.parsers.SAXParserFactory

import model._
import operator.StateControl.{Changed, Stateful}
import operator.{StateControl, Util}
import view.ActiveControl
import view.element.{MemoWidget, ModelNode, SubjectWidget}
import view.form.{MemoForm, ModelCreateForm}
import view.menu.MenuBarAction
import view.scene.MainScene

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.xml.XML

object Repository {
  type ID = String

  /**
   * One list model per model type, which also backs the list views. lmStt is declared here but is
   * not registered in modelMaps.
   */
  var lmAct: DefaultListModel[Model] = new DefaultListModel
  var lmReq: DefaultListModel[Model] = new DefaultListModel
  var lmScn: DefaultListModel[Model] = new DefaultListModel
  var lmUC : DefaultListModel[Model] = new DefaultListModel
  var lmIO : DefaultListModel[Model] = new DefaultListModel
  var lmExS: DefaultListModel[Model] = new DefaultListModel
  var lmEvt: DefaultListModel[Model] = new DefaultListModel
  var lmEvD: DefaultListModel[Model] = new DefaultListModel
  var lmFun: DefaultListModel[Model] = new DefaultListModel
  var lmDt : DefaultListModel[Model] = new DefaultListModel
  var lmStt: DefaultListModel[Model] = new DefaultListModel

  /**
   * Maps a model type code to its list. modelByID, initialize, renumbering and modelNextIDNumber
   * only reach lists registered here.
   */
  val modelMaps = mutable.Map(ModelInfo.ModelType.MAct -> lmAct,
                              ModelInfo.ModelType.MReq -> lmReq,
                              ModelInfo.ModelType.MScn -> lmScn,
                              ModelInfo.ModelType.MUC  -> lmUC,
                              ModelInfo.ModelType.MIO  -> lmIO,
                              ModelInfo.ModelType.MExS -> lmExS,
                              ModelInfo.ModelType.MEvt -> lmEvt,
                              ModelInfo.ModelType.MEvD -> lmEvD,
                              ModelInfo.ModelType.MFun -> lmFun,
                              ModelInfo.ModelType.MDT  -> lmDt
  )

  val views    = mutable.ArrayBuffer.empty[View]
  val links    = mutable.ArrayBuffer.empty[Link]
  val _stereotypes = mutable.ArrayBuffer.empty[Stereotype]
  val _edgeStereotypes = mutable.ArrayBuffer.empty[EdgeStereotype]

  def currentScene: Option[MainScene] = Main.frm.currentScene

  def stereotypes = _stereotypes
  /**
   * Replaces the contents in place, so a buffer already returned by stereotypes stays current.
   */
  def stereotypes_=(srtps: Seq[Stereotype]): Unit = {
    _stereotypes.clear()
    _stereotypes ++= srtps
  }

  def getStereotype(name: String): Option[Stereotype] = _stereotypes.find(_.name == name)

  def edgeStereotypes = _edgeStereotypes

  /**
   * Replaces the contents in place, as stereotypes_= does.
   */
  def edgeStereotypes_=(srtps: Seq[EdgeStereotype]): Unit = {
    _edgeStereotypes.clear()
    _edgeStereotypes ++= srtps
  }
  def getEdgeStereotype(name: String): Option[EdgeStereotype] = _edgeStereotypes.find(_.name == name)

  def viewNames = views.map(_.name)

  /**
   * Linear search across every registered list, returning the first model whose id matches, or
   * None.
   */
  def modelByID(id: ID): Option[Model] = modelMaps.values.map(_.elements()).flatten.find(_.id == id)

  /**
   * Returns whatever Main.frm.addScene gives back; initialize uses that result as the view's
   * scene.
   */
  def addView(view :View) = {
    // Appends underscores until the name is unique; with "Main" and "Main_" already present,
    // "Main" becomes "Main__".
    def checkName() = while (viewNames.exists(_ == view.name)) view.name += "_"
    checkName()
    views += view

    ActiveControl.viewSetup(view)

    Main.isDirty = true
    Main.frm.addScene(view)
  }

  def deleteView(view: View) = {
    val ans = JOptionPane.showConfirmDialog(Main.frm, "May I delete this " + view.name, "View", JOptionPane.YES_NO_OPTION)
    if (ans == JOptionPane.YES_OPTION) {
      views.find(_ == view).foreach { viw =>
        views -= viw
        ActiveControl.viewClose(view)
        Main.frm.removeScene(viw)
      }
      Main.isDirty = true
    }
  }

  /**
   * The number part is the highest idNumber in that type's list plus one, so gaps left by deleted
   * models are not reused.
   */
  def newModelId(modelTyp: Int): ID = SModel.newModelID(modelTyp, modelNextIDNumber(modelTyp))

  def newModel(modelTyp: Int,loc: Point, isEdit: Boolean) = {
    val name = JOptionPane.showInputDialog(Main.frm.getRootPane(),"",
      ModelInfo.name(modelTyp), JOptionPane.QUESTION_MESSAGE,
      new ImageIcon(Resource.iconImg(modelTyp)),
      null, ModelInfo.name(modelTyp))
    // A cancelled dialog returns null, which Option turns into None, so no model is created.
    Option(name).flatMap{ name =>
      val model = new Model(newModelId(modelTyp), modelTyp, name.asInstanceOf[String], "", "")
      val mn = addModel(model, loc, isEdit, true)
      // The node is first placed at loc. Its bounds and loc then go to Util.adjustCenterPoint to
      // compute its preferred location.
      mn.foreach(mdlNode => mdlNode.setPreferredLocation(Util.adjustCenterPoint(mdlNode.getBounds, loc)))
      mn
    }
  }

  /**
   * isNew decides whether the model also joins its type's list; initialize passes false because
   * the lists are already filled. With no scene the list is still updated, but None is returned.
   */
  def addModel(model: Model, loc: Point, isEdit: Boolean, isNew: Boolean,
               sceneOpt: Option[MainScene] = currentScene): Option[ModelNode] = {
    if (isNew) addModel2DefaultList(model)
    sceneOpt.map{ scene =>
      val node = ModelNode.newModelNode(model, scene, loc)
      scene.addNode(node,isNew)
      node.repaint()
      scene.validate()
      Main.isDirty = true
      node
    }
  }

  def addModels(modelTyp: Int, names: List[String]): List[ModelNode] =
    currentScene match {
      case Some(scene)  => names.map{ name =>
        val mdl = new Model(newModelId(modelTyp), modelTyp, name, "", "")
        // Each new model is placed at the scene's nextPoint instead of a position the user chose.
        addModel(mdl, scene.nextPoint, false, true).get
      }
      case _            => List.empty[ModelNode]
    }

  def deleteModel(model: Model) = {
    val ans = JOptionPane.showConfirmDialog(Main.frm, "May I delete this " + model.name, "Delete Model", JOptionPane.YES_NO_OPTION)
    if (ans == JOptionPane.YES_OPTION) {
      deleteModelFromDefaultList(model)
      Main.frm.removeModelNode(model)
      // Links that touch the model at either end are dropped from the links buffer.
      val removes = links.filter{ l =>
        l.fromID == model.id ||
          l.toID == model.id
      }
      links --= removes
    }
  }

  private def addModel2DefaultList(model: Model) = {
    // Uses the model's current type, so changeModel must call this only after setModelType.
    val dlm = modelMaps(model.modelType)
    dlm.addElement(model)
    // Registers a Changed callback keyed on this model and its list. The callback writes the model
    // back at its own index so the list sees an update. When the model is no longer in the list
    // (idx -1), it only marks the document dirty.
    StateControl.when(model, modelMaps(model.modelType), Changed){ x: Stateful =>
      val idx = dlm.indexOf(model)
      if (idx > -1) dlm.set(idx, model)
      Main.isDirty = true
    }
  }

  private def deleteModelFromDefaultList(model: Model) = {
    modelMaps(model.modelType).removeElement(model)
    Main.isDirty = true
    // Removes the callback registered with this same list in addModel2DefaultList.
    model.removeFun(modelMaps(model.modelType))
  }

  def addLink(sourceNode: ModelNode, targetNode: ModelNode): Unit =
    addLink(sourceNode.getModel, targetNode.getModel)

  def addLink(sourceModel: Model, targetModel: Model,
              copyLink: Option[Link]=None): Unit = {
    def srcTgt(link: Link): Boolean =
      link.fromID == sourceModel.id && link.toID == targetModel.id

    def tgtSrc(link: Link): Boolean =
      link.fromID == targetModel.id && link.toID == sourceModel.id

    // At most one link joins any two models, whatever the direction; A->B blocks a later B->A.
    if (! links.exists(srcTgt) && ! links.exists(tgtSrc)) {
      // A copied link keeps its other fields and only takes the new endpoints. Otherwise the link
      // gets the default color and empty strings.
      val link = copyLink.map(_.copy(fromID = sourceModel.id, toID = targetModel.id))
                         .getOrElse(new Link(sourceModel.id, targetModel.id, Config.DEFAULT_COLOR,
                                                "", "", ""))
      addLink(sourceModel, targetModel, link)
    }
  }

  /**
   * Does no duplicate check, so initialize can restore saved links exactly as stored.
   */
  def addLink(sourceModel: Model, targetModel: Model, link: Link): Unit = {

    links += link

    Main.frm.addEdge(sourceModel, targetModel, link)

    Main.isDirty = true
  }

  def deleteLinkWithConfirm(link: Link): Unit = {
    def confirm(link: Link): Int = {
      JOptionPane.showConfirmDialog(
        Main.frm,
        "May I delete this Link (" + link.name + ")",
        "Link",
        JOptionPane.YES_NO_OPTION
      )
    }
    if (confirm(link) == JOptionPane.YES_OPTION) deleteLink(link)
  }

  /**
   * The parameter links hides the links field here; the loop walks the given sequence while
   * deleteLink removes each entry from the field. Returns whether the user confirmed.
   */
  def deleteLinkWithConfirm(links: Seq[Link]): Boolean = {
    def confirm: Int = {
      JOptionPane.showConfirmDialog(
        Main.frm,
        "May I delete selected Links",
        "Link",
        JOptionPane.YES_NO_OPTION
      )
    }

    confirm match {
      case JOptionPane.YES_OPTION =>
        links.foreach(deleteLink)
        true
      case _                      => false
    }
  }

  def deleteLink(link: Link) = {
    links -= link
    Main.frm.removeEdge(link)
    Main.isDirty = true
  }

  /**
   * The text typed in the form becomes the memo's first argument. The memo box is 150x60 at loc.
   * Returns None when the form is cancelled or there is no current scene.
   */
  def newMemo(loc: Point): Option[MemoWidget] = {

    val form = new MemoForm(new Memo(""))
    if (form.okCancel) {
      val name = form.txtFld.getText()
      currentScene.map{ scn =>
        val memo = Memo(name, None, new Rectangle(loc.getX.toInt,loc.getY.toInt,150,60))
        scn.view.memos += memo
        scn.addMemo(memo)
      }
    } else
      None
  }

  /**
   * A model gets at most one attached memo: an existing widget for the model is returned,
   * otherwise an empty blue memo tied to the model id is created.
   */
  def newMemo(model: Model, loc: Point): Option[MemoWidget] =
    currentScene.map{ scn =>
      scn.findModelMemoWidget(model.id) match {
        case Seq(mw)  => mw
        case Nil      =>
          val memo = Memo("", Some(model.id), new Rectangle(loc.getX.toInt, loc.getY.toInt,150,60))
          memo.color = Color.BLUE
          scn.view.memos += memo
          scn.addMemo(memo)
      }
    }

  /**
   * Memos are compared by note text, so a second memo with the same note is refused with None.
   * None is also returned when the view has no scene.
   */
  def addMemo(memo: Memo, view: View): Option[MemoWidget] =
    if (! view.memos.exists(_.note == memo.note)) {
      view.memos += memo
      Main.frm.sceneByView(view).map(_.addMemo(memo))
    } else None

  /**
   * Removes the memo from every view. The two-argument overload does it for one view without
   * asking.
   */
  def deleteMemo(memo: Memo) = {
    val ans = JOptionPane.showConfirmDialog(Main.frm,"May I delete this " + memo.note,
      "Delete Memo", JOptionPane.YES_NO_OPTION)
    if (ans == JOptionPane.YES_OPTION) {
      Main.frm.removeMemo_Subject(memo)
      views.foreach(_.memos -= memo)
      Main.isDirty = true
    }
  }

  def deleteMemo(memo: Memo, view: View): Unit = {
    view.memos -= memo
    Main.frm.removeMemo_Subject(memo)
    Main.isDirty = true
  }

  def deleteMemos(memos: Seq[Memo]) = {
    // An empty selection shows no dialog at all.
    if (! memos.isEmpty) {
      val ans = JOptionPane.showConfirmDialog(Main.frm,"May I delete these memos", "Delete Memo", JOptionPane.YES_NO_OPTION)
      if (ans == JOptionPane.YES_OPTION) {
        memos.foreach { memo =>
          Main.frm.removeMemo_Subject(memo)
          views.foreach(_.memos -= memo)
        }
        Main.isDirty = true
      }
    }
  }

  /**
   * Creates a 140x60 subject titled "Subject", selects it and opens its editor right away.
   */
  def newSubject(loc: Point): Option[SubjectWidget] =
    currentScene.map { scn =>
      val sbjct = new Subject("Subject", new Rectangle(loc.getX.toInt, loc.getY.toInt, 140, 60))
      scn.view.subjects += sbjct
      val sbjWgt = scn.addSubject(sbjct)
      scn.setSelectedObjects(Set(sbjWgt))
      sbjWgt.editSubject
      sbjWgt
    }

  /**
   * Subjects are compared by title, so a duplicate title is refused with None.
   */
  def addSubject(sbjct: Subject, view: View): Option[SubjectWidget] =
    if (! view.subjects.exists(_.title == sbjct.title)) {
      view.subjects += sbjct
      Main.frm.sceneByView(view).map(_.addSubject(sbjct))
    } else None

  def deleteSubject(sbjct: Subject, view: View): Unit = {
    view.subjects -= sbjct
    Main.frm.removeMemo_Subject(sbjct)
    Main.isDirty = true
  }

  def deleteSubject(sbjct: Subject): Unit = {
    val ans = JOptionPane.showConfirmDialog(Main.frm,"May I delete this " + sbjct.title,
      "Delete Subject", JOptionPane.YES_NO_OPTION)
    if (ans == JOptionPane.YES_OPTION) {
      Main.frm.removeMemo_Subject(sbjct)
      views.foreach(_.subjects -= sbjct)
      Main.isDirty = true
    }
  }

  def deleteSubjects(sbjcts: Seq[Subject]) =
    if (! sbjcts.isEmpty) {
      val ans = JOptionPane.showConfirmDialog(Main.frm, "May I delete these subjects", "Delete Subject", JOptionPane.YES_NO_OPTION)
      if (ans == JOptionPane.YES_OPTION) {
        sbjcts.foreach { sbjct =>
          Main.frm.removeMemo_Subject(sbjct)
          views.foreach(_.subjects -= sbjct)
        }
        Main.isDirty = true
      }
    }

  /**
   * Creates models of the type chosen in the form and, if a node was selected, links that node to
   * each new node.
   */
  def showModelForm(point: Point): Unit =
    currentScene.map { scene =>
      val form = new ModelCreateForm
      form.setVisible(true)
      if (form.okCancel) {
        val nodes = addModels(form.mdlTyp, form.getNodeNames)
        Main.frm.currentScene.foreach(_.validate())
        scene.selectedNode.foreach { src =>
          nodes.foreach { nd =>
            addLink(src.getModel, nd.getModel)
          }
        }
      }
    }

  def changeModel(model: Model, changeModelType: Int): Unit = {
    if (model.modelType != changeModelType) {
      // The new ID is taken from the target type's list, so moving a model into a type whose
      // highest number is 4 gives it number 5.
      val newID = newModelId(changeModelType)
      val oldID = model.id
      // Removal must happen while modelType still names the old list, and re-adding after
      // setModelType puts the model into the new one.
      deleteModelFromDefaultList(model)
      model.setModelType(changeModelType)
      model.id = newID
      addModel2DefaultList(model)

      // Rewrites references to the old ID in links, locations and memos; this also renumbers every
      // view's id.
      renumbering(mutable.Map(oldID -> newID))
    }
  }

  /**
   * For each link touching the model, pairs the model at the other end with that link. Links whose
   * other end is not found are dropped by flatten.
   */
  def findOppositModels(model: Model): mutable.ArrayBuffer[(Model,Link)] =
    links.filter(l => l.fromID == model.id || l.toID == model.id).map{ link =>
      (if (link.fromID == model.id) modelByID(link.toID) else modelByID(link.fromID)).map(m => (m,link))
    }.flatten

  def initFromFile(file: File): Unit = {
    // external entities and DTDs are not resolved while parsing
    val factory = SAXParserFactory.newInstance()
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    // The parsed tree is deserialized into a package, which then replaces all current state.
    val xml = XML.withSAXParser(factory.newSAXParser()).loadFile(file)
    val pkg = SPackage.deserialize(xml)
    initialize(pkg)
  }

  def initialize(pkg: KPackage): Unit = {
    def listModelSetup() =
      modelMaps.foreach{ case (modelTyp, dlm) =>
        dlm.clear()
        // Clears each registered list and refills it from the package, registering the change
        // callbacks again.
        pkg.allModels(modelTyp).foreach(addModel2DefaultList)
      }
    def viewSetup() = {
      pkg.views.foreach{ viw =>
        val scn = addView(viw)
        viw.locations.foreach{ loc =>
          pkg.modelById(loc.modelID).foreach{ mdl =>
            // isNew is false because listModelSetup has already put the model into its list.
            addModel(mdl, new Point(loc.x,loc.y), false, false, Some(scn))
          }
        }
        viw.memos.foreach{ mm => scn.addMemo(mm) }
        viw.subjects.foreach{ sj => scn.addSubject(sj) }
      }
      MenuBarAction.buildViewStereotypeMenu
    }
    def linkSetup() = {
      pkg.links.foreach{ link =>
        // Lookup goes through the freshly filled lists; a link whose endpoint is not among them
        // throws on get.
        val lmdl = modelByID(link.fromID).get
        val rmdl = modelByID(link.toID).get
        addLink(lmdl, rmdl, link)
      }
    }

    // The order matters: lists are filled before links resolve endpoint IDs through modelByID, and
    // scenes exist before addEdge draws on them.
    stereotypes = pkg.stereotypes
    edgeStereotypes = pkg.edgeStereotypes
    views.clear()
    links.clear()
    listModelSetup()
    viewSetup()
    linkSetup()
  }

  def makePackage = {
    // Only ModelNode entries of the scene are saved, each as its model id with the node's x and y.
    def locations(scene: MainScene) =
      scene.getNodes.filter(_.isInstanceOf[ModelNode]).map{ node =>
        Location(node.asInstanceOf[ModelNode].getModel.id,
          node.getLocation.getX.toInt, node.getLocation.getY.toInt)
      }.toArray[Location]
    def setupLocation() =
      // A view with no scene under its name keeps the locations it already had.
      views.foreach { viw =>
        Main.frm.sceneAt(viw.name).foreach{ scn =>
          viw.locations = locations(scn)
        }
      }

    setupLocation()

    // Model arrays are passed in a fixed type order; the first three fields are empty strings.
    KPackage("", "", "" ,
      views.toArray, lmAct.elements.toArray, lmReq.elements().toArray, lmScn.elements().toArray,
      lmUC.elements().toArray, lmIO.elements().toArray, lmExS.elements().toArray, lmEvt.elements.toArray,
      lmEvD.elements.toArray, lmFun.elements.toArray, lmDt.elements.toArray, links.toArray,
      stereotypes.toArray, edgeStereotypes.toArray
    )
  }

  def modelNextIDNumber(mdlTyp: Int): Int =
    // The MStt type is counted from lmStt. An empty lmStt, or any type without a registered list,
    // falls back to 1; otherwise the result is the highest idNumber plus one, so 1, 3, 7 gives 8.
    if (mdlTyp == ModelInfo.ModelType.MStt && ! lmStt.isEmpty)
      lmStt.elements().maxBy(_.idNumber).idNumber + 1
    else if (modelMaps.get(mdlTyp).isEmpty) 1
    else if (modelMaps(mdlTyp).isEmpty) 1
    else if (modelMaps(mdlTyp).elements.isEmpty) 1
    else modelMaps(mdlTyp).elements.maxBy(m => m.idNumber).idNumber + 1

  def renumbering: Boolean = {
    // gives every model a new ID numbered per type and returns old ID -> new ID
    def modelIDRenum: mutable.Map[ID,ID] = {
      val idPair = mutable.Map.empty[ID, ID]
      // Within each type's list the models are numbered 1, 2, 3 in list order, and each old ID is
      // recorded against its new one.
      modelMaps.values.map { mdl =>
        mdl.elements.foldLeft(0){ (no ,m) =>
          val id = SModel.newModelID(m.modelType, no+1)
          idPair += (m.id -> id)
          m.id = id
          no + 1
        }
      }
      idPair
    }

    renumbering(modelIDRenum)
  }

  /**
   * Only IDs found in idPair are changed; references to other IDs are left as they are. Always
   * returns true.
   */
  def renumbering(idPair: mutable.Map[ID,ID]): Boolean = {
    def linkFromToIDReset(modelNums: mutable.Map[ID,ID]): Unit = {
      links.foreach{ link =>
        modelNums.get(link.fromID).foreach(link.fromID = _)
        modelNums.get(link.toID).foreach(link.toID = _)
      }
    }
    def locationModelIDReset(modelNums: mutable.Map[ID,ID]): Unit = {
      views.foreach(_.locations.foreach { loc =>
        modelNums.get(loc.modelID).foreach(loc.modelID = _)
      })
    }
    def memoWidgetModelIDReset(modelNums: mutable.Map[ID,ID]): Unit = {
      views.foreach(_.memos.foreach{ memo =>
        memo.modelID.flatMap(modelNums.get).foreach(id => memo.modelID = Some(id))
      })
    }

    // Views get ids "1", "2" and so on in buffer order, no matter what the map holds.
    views.foldLeft(0){(no, v) =>
      v.id = (no + 1).toString
      no + 1
    }
    linkFromToIDReset(idPair)
    locationModelIDReset(idPair)
    memoWidgetModelIDReset(idPair)

    Main.isDirty = true
    true
  }

}
