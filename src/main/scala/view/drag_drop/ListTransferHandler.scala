package view.drag_drop

import main.Const
import java.awt.datatransfer._
import javax.swing._
import model.Model

/** Элементы Палитры (которые с Иконками) */
class ListTransferHandler(modelType:Int, source:JList[Model]) extends TransferHandler{  
  /** Создать то, что перетаскивается */
  override def createTransferable(c: JComponent) : Transferable = {
    return new Transferable {
      def getTransferData(flavor: DataFlavor) : Object = {
        if(flavor == Const.listFlavor){
          // The selection is read when the data is requested, not when the drag starts. The
          // payload is every selected Model plus false, which separates it from the icon tuple.
          return (c.asInstanceOf[JList[Model]].getSelectedValuesList(), false)
        }
        return null
      }
      def getTransferDataFlavors : Array[DataFlavor] = {
        return Array(Const.listFlavor)
      }
      def isDataFlavorSupported( flavor:DataFlavor) : Boolean = {
        // Reference equality, so only the Const.listFlavor instance itself is accepted.
        return (Const.listFlavor eq flavor)
      }
    }  
  }
  
  /** Когда завершено перетаскивание */
  override def exportDone(c:JComponent, data:Transferable, action:Int ) ={}
  
  /** с помощью MOVE - элемент удаляется из палитры. COPY - копируется*/ 
  override def getSourceActions(c:JComponent) : Int =  TransferHandler.COPY 
  
  /**Проверка откуда можно принимать объекты */
  override def canImport(info:TransferHandler.TransferSupport):Boolean = false
   
  /** Обработчик импорта выбранного шаблона в Палитру */
  override def importData(info:TransferHandler.TransferSupport):Boolean = {
    // The palette list never accepts drops, because canImport is always false.
    return false
  }
}
