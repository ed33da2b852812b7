package se.obmevo.xmp;

import java.io.IOException;
import java.sql.SQLException;

import javafx.collections.ObservableList;

import javax.xml.transform.TransformerException;

/**
 * Gives access to the XMP schemas known to the system and writes model changes back to the XMP
 * file.
 */
public interface IXMPManager {

	/**
	 * 返回当前系统所支持的全部XMP数据
	 */
	public ObservableList<IXMPModel> allXMP();

	/**
	 * 返回命名空间前缀对应的URI
	 * 
	 * @param prefix 命名空间前缀
	 * @return 命名空间URI
	 */
	public String getNamespaceURIForPrefix(String prefix);

	/**
	 * 返回命名空间前缀对应的XMP数据（Schema）
	 * 
	 * @param strNameSpacePrefix 命名空间前缀
	 * @return XMP数据（Schema）
	 */
	public IXMPModel getXMP(String strNameSpacePrefix);
	
	/**
	 * 返回命名空间前缀,URI对应的XMP数据（Schema）
	 * 
	 * @param prefix 命名空间前缀
	 * @param namespaceURI 命名空间URI
	 * @return XMP数据（Schema）
	 */
	public IXMPModel getXMP(String prefix, String namespaceURI);

	/**
	 * 将工作区里的XMPModel变化更新到XMP文件到并返回更新后的工作区中的XMPModel实例
	 * @return 更新后的当前已存在的Model实例
	 */
	IXMPModel updateItem(IXMPModel model, int state) throws SQLException, TransformerException, IOException;
}
