package main

import java.io.{File}
import javax.xml.parsers.SAXParserFactory
import operator._
import StateControl.{Stateful, State}
import scala.xml.XML

object Config extends Stateful {
  var DEFAULT_FONT = Const.normalFont
  val DEFAULT_COLOR = java.awt.Color.BLACK

  //current working directory
  var startDirStr = System.getProperty("user.dir")

  var startDir = new File(startDirStr)

  //template dir
  lazy val excelDir = startDirStr + File.separator + "template" + File.separator

  //microsoft office excel
  var _excelPath: String = "C:/Program Files (x86)/Microsoft Office/Office14/excel.exe"
  //is draw the link when select a logical gate
  var _isDrawLink: Boolean = true
  //is auto backup file before do action
  var _isBackup: Boolean = false
  //auto display link name in designer panel
  var _isDisplayLinkName: Boolean = false

  case object ExcelPathChanged extends State
  case object DrawLinkChanged extends State
  case object BackupChanged extends State
  case object DisplayLinkNameChanged extends State

  def excelPath_=(ep: String) {
    _excelPath = ep
    saveSetting
    fireStateChanged(ExcelPathChanged, this)
  }
  def excelPath = this._excelPath

  def isDrawLink_=(bl: Boolean) = { this._isDrawLink = bl; saveSetting; fireStateChanged(DrawLinkChanged, this) }
  def isDrawLink = this._isDrawLink

  def isBackup_=(bl: Boolean) = { this._isBackup = bl; saveSetting; fireStateChanged(BackupChanged, this) }
  def isBackup = this._isBackup

  def isDisplayLinkName_=(bl: Boolean) = { this._isDisplayLinkName = bl; saveSetting; fireStateChanged(DisplayLinkNameChanged, this) }

  def isDisplayLinkName = this._isDisplayLinkName

  //load setting from config
  def loadSetting {
    try {
      //parser without doctype declarations, so no external entities are resolved
      val factory = SAXParserFactory.newInstance()
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
      val xml = XML.withSAXParser(factory.newSAXParser).loadFile(new File(startDirStr + File.separator + "config.init"))

      this._excelPath = (xml \ "excelPath").text
      this._isDrawLink = (xml \ "isDrawLink").text.toBoolean
      this._isBackup = (xml \ "isBackup").text.toBoolean
      this._isDisplayLinkName = (xml \ "isDisplayLinkName").text.toBoolean
    } catch {
      case e: Exception => println("load config:" + e.getMessage)
    }
  }

  def saveSetting {
    val usrXml =
      <config>
        <excelPath>{ _excelPath }</excelPath>
        <isDrawLink>{ _isDrawLink }</isDrawLink>
        <isBackup>{ _isBackup }</isBackup>
        <isDisplayLinkName>{ _isDisplayLinkName }</isDisplayLinkName>
      </config>
    XML.save(startDirStr + File.separator + "config.init", usrXml, "UTF-8", false)
  }
}
