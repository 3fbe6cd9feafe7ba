/*
 * Answers FtpServer lookups by adding a parameterized where clause to the entity's generated query
 * SQL and running it through the inherited executor or paging helper. Paging can filter on server
 * name; each other lookup filters on one column.
 */
package cn.ralsavio.ftp.service.impl;

import cn.ralsavio.common.model.CommonParam;
import cn.ralsavio.common.service.impl.CenterServiceImpl;
import cn.ralsavio.ftp.model.FtpServer;
import cn.ralsavio.ftp.service.FtpServerService;

import com.puff.framework.annotation.Bean;
import com.puff.framework.utils.StringUtil;
import com.puff.jdbc.core.PageRecord;
import com.puff.jdbc.core.SqlBuilder;

import java.util.ArrayList;
import java.util.List;

@Bean(id = "ftpServerService")
public class FtpServiceImpl extends CenterServiceImpl<FtpServer> implements FtpServerService {
	
	@Override
    public PageRecord<FtpServer> paging(FtpServer t, CommonParam param) {
		String sql = SqlBuilder.buildQuerySQL(FtpServer.class);
        StringBuilder sb = new StringBuilder();
		// "1=1" lets each optional filter start with "and", whether or not it is the first.
		sb.append(sql).append(" where 1=1 ");
		List<Object> condition = new ArrayList<Object>();

        // An empty or missing name adds no filter, so every server is paged.
        if (StringUtil.notEmpty(t.getServer_name())) {
            sb.append("and server_name =? ");
            condition.add(t.getServer_name());
        }

        // Values in condition must stay in the same order as the "?" placeholders.
        return paging(sb.toString(), condition, param);
	}

	@Override
	public FtpServer findByName(String name) {
		return executor.query(getClazz(), 
				buildQuerySql() + " where server_name=? ",
				new Object[] { name });
	}

	@Override
	public FtpServer findByType(String type) {
		// Uses the same where clause as findListByType but asks for a single FtpServer through
		// query.
		return executor.query(getClazz(), 
				buildQuerySql() + " where server_type=? ",
				new Object[] { type });
	}

	@Override
	public List<FtpServer> findListByType(String type) {
		return executor.queryList(getClazz(), 
				buildQuerySql() + " where server_type=? ",
				new Object[] { type });
	}
	

}
