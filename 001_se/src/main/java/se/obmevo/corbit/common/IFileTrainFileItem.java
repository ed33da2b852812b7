/*
 * File item that is also an item wrapper and serializable. Each of its methods returns an
 * IFileTrainFileItem, so name and parent-path variants can be chained.
 */
package se.obmevo.corbit.common;

import java.io.Serializable;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;

public interface IFileTrainFileItem extends IFileItem, IItemWrapper, Serializable {
    public IFileTrainFileItem appendFileName(String strAppendedFileName);
    public IFileTrainFileItem copyWithFileName(String strFilePath);
    public IFileTrainFileItem copyWithParent();
    public IFileTrainFileItem copyWithParentFilePath(String strParentFilePath);
    public IFileTrainFileItem copyWithParentFilePathAndName(String strParentFilePath, String strFileName);
    public IFileTrainFileItem getCopy();
}
