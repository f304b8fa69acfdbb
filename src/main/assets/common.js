/* Shared helpers of the local question pages: calls back to the app, plain rendering of questions,
 * answers and voice comments, the question list with selection, and a one-question pager. */
var App = (function () {
  var css = 'body{font-family:sans-serif;font-size:16px;color:#222;margin:0;padding:8px;background:#fff}' +
    '.item{border-bottom:1px solid #ddd;padding:8px 0}.head{color:#555;font-size:14px;margin:4px 0}' +
    '.bar{display:flex;flex-wrap:wrap;gap:8px;align-items:center;margin:6px 0}' +
    'button{font-size:15px;padding:6px 10px;margin:2px}button.on{background:#86c166;color:#fff}' +
    'img{max-width:100%}table{border-collapse:collapse;width:100%}td,th{border:1px solid #ccc;padding:4px;text-align:left}' +
    '.opt{margin:4px 0 4px 8px}.label{color:#555}.empty{color:#888;padding:16px 0}';
  var style = document.createElement('style');
  style.textContent = css;
  document.head.appendChild(style);

  /** Tells the app: app://NAME?k=v&... (the app reads the host as the call and the query as its
   *  arguments, undecoded). Each call goes through its own frame so quick calls don't cancel. */
  function send(name, params) {
    var url = 'app://' + name, q = [];
    for (var k in params) q.push(k + '=' + params[k]);
    if (q.length) url += '?' + q.join('&');
    var f = document.createElement('iframe');
    f.style.display = 'none';
    f.src = url;
    document.body.appendChild(f);
    setTimeout(function () { document.body.removeChild(f); }, 500);
  }

  function esc(s) {
    if (s === null || s === undefined) return '';
    return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
  }

  /** A rate as a percentage: fractions up to 1 are scaled. */
  function rate(v) {
    if (v === null || v === undefined || v < 0) return '-';
    var p = v <= 1 ? v * 100 : v;
    return (Math.round(p * 10) / 10) + '%';
  }

  function isImage(s) {
    return /^(https?:|file:|\/)/i.test(s) || /\.(png|jpe?g|gif|webp)(\?|$)/i.test(s);
  }

  /** A student's answer: text, or pictures when it is one or more picture addresses. */
  function answer(a) {
    if (a === null || a === undefined || a === '' || a === 'NT') return '<span class="label">未作答</span>';
    var parts = String(a).split(',');
    if (parts.every(isImage)) {
      return parts.map(function (p) { return '<img src="' + esc(p) + '">'; }).join('');
    }
    return esc(a);
  }

  /** Stem (HTML) and options; o.rates adds each option's choice rate, o.detail the answer,
   *  explanation, knowledge points and difficulty. */
  function question(q, o) {
    o = o || {};
    var h = '<div class="stem">' + (q.content || '') + '</div>';
    if (q.optionList && q.optionList.length) {
      q.optionList.forEach(function (op) {
        h += '<div class="opt"><b>' + esc(op.optionCode) + '.</b> ' + (op.optionContent || '') +
          (o.rates ? ' <span class="label">(选择率 ' + rate(op.rate) + ')</span>' : '') + '</div>';
      });
    }
    if (o.detail) {
      if (q.rightAnswer) h += '<div><span class="label">正确答案:</span> ' + q.rightAnswer + '</div>';
      if (q.answerExplain) h += '<div><span class="label">解析:</span> ' + q.answerExplain + '</div>';
      if (q.knowledges) h += '<div><span class="label">考点:</span> ' + esc(q.knowledges) + '</div>';
      if (q.difficulty) h += '<div><span class="label">难度:</span> ' + esc(q.difficulty) + '</div>';
    }
    return h;
  }

  var targets = {1: '给', 2: '全班错题', 3: '全班'};

  /** The voice comments of question pageIndex with play and delete, and a button to record one. */
  function audios(list, pageIndex) {
    var h = '<div class="audios"><div class="label">语音点评:</div>';
    (list || []).forEach(function (a, j) {
      var to = a.type === 1 ? targets[1] + esc(a.studentName) : (targets[a.type] || '');
      h += '<div class="bar">' + (j + 1) + '. ' + esc(a.duration) + '秒 ' + to +
        ' <button onclick="App.send(\'onPlayVideo\',{audioIndex:' + j + ',pageIndex:' + pageIndex + '})">播放</button>' +
        '<button onclick="App.send(\'onDeleteVideo\',{audioIndex:' + j + ',pageIndex:' + pageIndex + '})">删除</button></div>';
    });
    return h + '<button onclick="App.send(\'setQuestionAudio\',{})">录制语音点评</button></div>';
  }

  /** Any JSON value as plain text, lists and tables. */
  function table(v) {
    if (v === null || v === undefined) return '<div class="empty">暂无数据</div>';
    if (Array.isArray(v)) {
      if (!v.length) return '<div class="empty">暂无数据</div>';
      if (v.every(function (r) { return r !== null && typeof r === 'object' && !Array.isArray(r); })) {
        var keys = [];
        v.forEach(function (r) { for (var k in r) if (keys.indexOf(k) < 0) keys.push(k); });
        var h = '<table><tr>' + keys.map(function (k) { return '<th>' + esc(k) + '</th>'; }).join('') + '</tr>';
        v.forEach(function (r) {
          h += '<tr>' + keys.map(function (k) { return '<td>' + cell(r[k]) + '</td>'; }).join('') + '</tr>';
        });
        return h + '</table>';
      }
      return '<ol>' + v.map(function (r) { return '<li>' + cell(r) + '</li>'; }).join('') + '</ol>';
    }
    if (typeof v === 'object') {
      var t = '<table>';
      for (var k in v) t += '<tr><th>' + esc(k) + '</th><td>' + cell(v[k]) + '</td></tr>';
      return t + '</table>';
    }
    return esc(v);
  }

  function cell(x) {
    return x !== null && typeof x === 'object' ? table(x) : esc(x);
  }

  /**
   * The selectable question list (question_list, online_question_bank, wrongBookHome): tap the
   * stem to open, the box to select; index is the question's place in the app's list.
   */
  function QuestionList(name, box, o) {
    this.name = name;
    this.box = box;
    this.o = o || {};
    this.items = [];
    this.total = 0;
  }
  QuestionList.prototype.set = function (list, total) {
    this.items = (list || []).slice();
    this.total = total || this.items.length;
    this.render();
  };
  QuestionList.prototype.append = function (list) {
    this.items = this.items.concat(list || []);
    this.render();
  };
  QuestionList.prototype.clear = function () {
    this.items = [];
    this.total = 0;
    this.render();
  };
  QuestionList.prototype.allSelected = function () {
    return this.items.length > 0 && this.items.every(function (q) { return q.setting === 1; });
  };
  QuestionList.prototype.toggle = function (i) {
    var q = this.items[i];
    q.setting = q.setting === 1 ? 0 : 1;
    send('onSelectQuestion', {isSetting: q.setting, questionID: q.questionID, Index: i});
    this.render();
  };
  QuestionList.prototype.selectAll = function (on) {
    this.items.forEach(function (q) { q.setting = on ? 1 : 0; });
    send(on ? 'onSelectAll' : 'unSelectAll', {});
    this.render();
  };
  QuestionList.prototype.render = function () {
    var o = this.o, n = this.name;
    var h = '<div class="bar"><span>共' + this.total + '题</span>' +
      '<button class="' + (this.allSelected() ? 'on' : '') + '" onclick="' + n + '.selectAll(' + !this.allSelected() + ')">' +
      (this.allSelected() ? '取消全选' : '全选') + '</button></div>';
    if (!this.items.length) h += '<div class="empty">暂无题目</div>';
    this.items.forEach(function (q, i) {
      h += '<div class="item"><div class="head">第' + (i + 1) + '题' +
        (q.unitName ? ' ' + esc(q.unitName) : '') + (o.meta ? o.meta(q) : '') + '</div>' +
        '<div onclick="App.send(\'onOpenQuestion\',{index:' + i + '})">' + question(q) + '</div>' +
        '<button class="' + (q.setting === 1 ? 'on' : '') + '" onclick="' + n + '.toggle(' + i + ')">' +
        (q.setting === 1 ? '已选' : '选题') + '</button></div>';
    });
    if (this.items.length && this.items.length < this.total) {
      h += '<button onclick="App.send(\'getMore\',{})">加载更多</button>';
    }
    this.box.innerHTML = h;
  };

  /**
   * One question at a time with its number bar; showing question i tells the app (onTitle) so its
   * recording, correcting and answer list follow the page.
   */
  function Pager(name, box, renderOne) {
    this.name = name;
    this.box = box;
    this.renderOne = renderOne;
    this.items = [];
    this.cur = 0;
    this.label = function (q, i) { return i + 1; };
  }
  Pager.prototype.set = function (list, i) {
    this.items = list || [];
    this.show(i || 0);
  };
  Pager.prototype.show = function (i) {
    if (i < 0 || i >= this.items.length) i = 0;
    this.cur = i;
    this.render();
    if (this.items.length) send('onTitle', {index: i});
  };
  Pager.prototype.render = function () {
    var self = this, n = this.name;
    if (!this.items.length) {
      this.box.innerHTML = '<div class="empty">暂无题目</div>';
      return;
    }
    var h = '<div class="bar">' + this.items.map(function (q, i) {
      return '<button class="' + (i === self.cur ? 'on' : '') + '" onclick="' + n + '.show(' + i + ')">' + esc(self.label(q, i)) + '</button>';
    }).join('') + '</div>';
    this.box.innerHTML = h + '<div class="item">' + this.renderOne(this.items[this.cur], this.cur) + '</div>';
  };

  /**
   * One question with a student's answer (student answer pages): the answer and score, a picture
   * answer opens large, a subjective question can be corrected, and voice comments. A wrong-book
   * question with revisions waiting (studentAnswerMetaList) shows their count instead.
   */
  function studentAnswer(q, i) {
    var h = question(q, {detail: true});
    if (q.studentAnswerMetaList) {
      return h + '<div class="bar"><span>待批改订正 ' + q.studentAnswerMetaList.length + '份</span>' +
        '<button onclick="App.send(\'sendPrompt\',{})">批改说明</button></div>';
    }
    h += '<div><span class="label">' + esc(q.userName || '学生') + '的答案:</span> <span onclick="App.send(\'onLargeImg\',{})">' +
      answer(q.userAnswer) + '</span></div>';
    h += '<div><span class="label">得分:</span> ' + (q.status === 2 ? '待批改' : esc(q.score) +
      (q.questionScore ? ' / ' + esc(q.questionScore) : '')) + '</div>';
    if (q.questionType >= 3 && q.questionType !== 7) {
      h += '<button onclick="App.send(\'onCorrect\',{index:' + i + '})">批改</button>';
    }
    return h + audios(q.audios, i);
  }

  /** Question numbers: the code in a sectioned paper, else the place in the homework. */
  function number(sectionID) {
    return function (q, i) {
      if (sectionID === undefined) return i + 1;
      return sectionID > 0 ? q.code : q.myIndex + 1;
    };
  }

  return {send: send, studentAnswer: studentAnswer, number: number, esc: esc, rate: rate, answer: answer, question: question, audios: audios, table: table,
    QuestionList: QuestionList, Pager: Pager};
})();
