/*
 * Declares FtpServer lookups beyond the inherited BaseService operations: one result by name or
 * type, or a list by type.
 */
package cn.ralsavio.ftp.service;

import cn.ralsavio.common.service.BaseService;
import cn.ralsavio.ftp.model.FtpServer;

import java.util.List;

public interface FtpServerService extends BaseService<FtpServer> {

	public FtpServer findByName(String name);

	public FtpServer findByType(String type);
	
	public List<FtpServer> findListByType(String type);
}
